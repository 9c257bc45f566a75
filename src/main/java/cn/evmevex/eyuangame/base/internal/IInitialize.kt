/*
 * Has the same onResult signature as ICallback, so one object can implement both.
 */
package cn.evmevex.eyuangame.base.internal

interface IInitialize {
    fun onResult(code: Int, msg: String)
}
