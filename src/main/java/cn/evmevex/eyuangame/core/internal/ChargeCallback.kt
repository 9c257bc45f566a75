/*
 * Receives a charge's outcome as an integer code and a result string.
 */
package cn.evmevex.eyuangame.core.internal

interface ChargeCallback {
    fun onResult(code: Int, result: String)
}
