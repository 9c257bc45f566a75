/*
 * Mutable charge fields: the strings start empty and amount starts at 0. Being Serializable, the
 * object can be stored in an Intent or Bundle extra.
 */
package cn.evmevex.eyuangame.base.entity

import java.io.Serializable

/**
 * 支付信息，amount 以分为单位；orderId 由 iap_init 返回后写入
 */
class SdkChargeInfo : Serializable {
    var userId = ""
    var roleId = ""
    var roleName = ""
    var roleLevel = ""
    var roleCTime = ""
    var serverId = ""
    var serverName = ""
    var amount = 0
    var productId = ""
    var productName = ""
    var productDesc = ""
    var cpOrderId = ""
    var cpExt = ""
    var cpPayTime = ""
    var cpPaySign = ""
    var orderId = ""
}
