/*
 * A single result callback carrying a status code and a message.
 */
package cn.evmevex.eyuangame.base.internal

interface ICallback {
    fun onResult(code: Int, msg: String)
}
