/*
 * Receives one server answer, wrapped as a ResultInfo, through onResponse.
 */
package cn.evmevex.eyuangame.core.internal

import cn.evmevex.eyuangame.core.entity.ResultInfo

interface ResponseCallback {
    fun onResponse(resultInfo: ResultInfo)
}
