/*
 * Carries a role's id, name, level and server, each starting empty.
 */
package cn.evmevex.eyuangame.base.entity

/**
 * 角色信息
 */
class SdkRoleInfo {
    var roleId = ""
    var roleName = ""
    var roleLevel = ""
    var serverId = ""
    var serverName = ""
}
