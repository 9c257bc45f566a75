/*
 * Runs the same six inputs through the user-name and password checks. Strings of 6 to 18 letters
 * or digits pass; 5 or 19 characters, a space or an underscore fail.
 */
package cn.evmevex.eyuangame.core.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class PasswordFormatCheckerTest {
    @Test
    fun sixToEighteenLettersOrDigits() {
        for (check in listOf(PasswordFormatChecker::isValidUserName, PasswordFormatChecker::isValidPassword)) {
            assertEquals(listOf(false, true, true, false, false, false),
                listOf("abc12", "abc123", "A".repeat(18), "A".repeat(19), "abc 123", "abc12_").map(check))
        }
    }
}
