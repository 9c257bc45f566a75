/*
 * Checks the exit dialog's two answers. The right button reports -1 and closes the dialog, and the
 * left button reports 0.
 */
package com.example.game

import cn.evmevex.eyuangame.core.ui.dialog.TipsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceApplication::class)
class ExitViewTest {
    @Test
    fun exitDialogAnswersByButton() {
        val game = Host.startGame().get()
        game.exit()
        // Idling lets the exit dialog show before it is fetched.
        Host.idle()
        val dialog = ShadowDialog.getLatestDialog() as TipsDialog
        assertEquals("确定要退出游戏吗？", dialog.messageText.text.toString())
        dialog.rightButton.performClick()
        assertEquals(GameActivity.Result("exit", -1, "继续游戏"), game.result("exit"))
        assertFalse(dialog.isShowing)
        game.exit()
        Host.idle()
        (ShadowDialog.getLatestDialog() as TipsDialog).leftButton.performClick()
        assertEquals(GameActivity.Result("exit", 0, "退出游戏"), game.result("exit"))
    }
}
