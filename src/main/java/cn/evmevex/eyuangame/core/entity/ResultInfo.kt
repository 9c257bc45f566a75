/*
 * Holds a result code, which is -1 until set, and a message and data string that start empty.
 */
package cn.evmevex.eyuangame.core.entity

class ResultInfo {
    var code = -1
    var msg: String

    var data: String

    init {
        msg = ""
        data = ""
    }

    override fun toString(): String {
        return "ResultInfo(code=$code, msg='$msg', data='$data')"
    }
}
