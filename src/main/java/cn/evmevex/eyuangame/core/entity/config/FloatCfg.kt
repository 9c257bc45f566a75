/*
 * Builds the floating-button settings from a JSON object. FloatCfg.Parser.parse reads the
 * top-level switch and three icon strings, then hands each of five nested objects to
 * FeatureCfg.Parser.parse, which reads a switch, an icon string and a link string the same way.
 * Every field starts at 0 or an empty string and is overwritten only when its key is found.
 * Neither parser catches JSONException, so a value of the wrong type reaches the caller.
 */
package cn.evmevex.eyuangame.core.entity.config

import cn.evmevex.support.JsonUtils
import org.json.JSONObject

/**
 * 浮标配置
 */
class FloatCfg {
    /**
     * 开关
     */
    var switchOn: Int = 0

    /**
     * 浮标图标
     */
    var iconUrl: String = ""

    /**
     * 浮标左边图标
     */
    var iconLeftUrl: String = ""

    /**
     * 浮标右边图标
     */
    var iconRightUrl: String = ""

    /**
     * 会员中心
     */
    lateinit var memberCfg: FeatureCfg

    /**
     * 礼包中心
     */
    lateinit var gifCfg: FeatureCfg

    /**
     * gm功能
     */
    lateinit var gmCfg: FeatureCfg

    /**
     * 充值
     */
    lateinit var chargeCfg: FeatureCfg

    /**
     * 邀请
     */
    lateinit var inviteCfg: FeatureCfg

    /**
     * Reads all five lateinit FeatureCfg fields, so it throws UninitializedPropertyAccessException
     * on a FloatCfg made by the constructor alone; instances from Parser.parse have all five set.
     */
    override fun toString(): String {
        return "FloatCfg(switch=$switchOn, floatIconUrl='$iconUrl', floatIconLeftUrl='$iconLeftUrl', " +
                "floatIconRightUrl='$iconRightUrl', memberCfg=$memberCfg, gifCfg=$gifCfg, gmCfg=$gmCfg, " +
                "chargeCfg=$chargeCfg, inviteCfg=$inviteCfg)"
    }

    /**
     * 特性配置
     */
    class FeatureCfg {
        var switchOn: Int = 0
        var iconUrl: String = ""
        var url: String = ""

        override fun toString(): String {
            return "FeatureCfg(switch=$switchOn, iconUrl='$iconUrl', url='$url')"
        }

        companion object Parser {
            /**
             * 解析特性配置
             */
            fun parse(cfg: JSONObject): FeatureCfg {
                // Starts from defaults, and each of the three keys is read independently: an
                // object holding only line yields switchOn 0, an empty iconUrl and url set to that
                // value.
                val result = FeatureCfg()
                if (JsonUtils.hasJsonKey(cfg, "cfg_s")) {
                    // getInt also accepts a numeric string, so "1" gives 1; a non-numeric value
                    // throws JSONException out of parse.
                    result.switchOn = cfg.getInt("cfg_s")
                }
                if (JsonUtils.hasJsonKey(cfg, "icon_line")) {
                    result.iconUrl = cfg.getString("icon_line")
                }
                if (JsonUtils.hasJsonKey(cfg, "line")) {
                    result.url = cfg.getString("line")
                }
                return result
            }
        }
    }

    /**
     * 浮标配置解析器
     */
    companion object Parser {
        fun parse(floatCfg: JSONObject): FloatCfg {
            val result = FloatCfg()
            // The five lateinit fields get default FeatureCfg objects first, so they are set even
            // when their keys are absent and toString and callers can read them.
            result.memberCfg = FeatureCfg()
            result.gifCfg = FeatureCfg()
            result.gmCfg = FeatureCfg()
            result.chargeCfg = FeatureCfg()
            result.inviteCfg = FeatureCfg()
            if (JsonUtils.hasJsonKey(floatCfg, "cfg_s")) {
                result.switchOn = floatCfg.getInt("cfg_s")
            }
            if (JsonUtils.hasJsonKey(floatCfg, "float_icon_line")) {
                result.iconUrl = floatCfg.getString("float_icon_line")
            }
            if (JsonUtils.hasJsonKey(floatCfg, "float_icon_left_line")) {
                result.iconLeftUrl = floatCfg.getString("float_icon_left_line")
            }
            if (JsonUtils.hasJsonKey(floatCfg, "float_icon_right_line")) {
                result.iconRightUrl = floatCfg.getString("float_icon_right_line")
            }
            // A present nested key must hold an object, because getJSONObject throws JSONException
            // otherwise and the whole parse fails; an absent key keeps the default FeatureCfg.
            if (JsonUtils.hasJsonKey(floatCfg, "member_cfg")) {
                val memberJson = floatCfg.getJSONObject("member_cfg")
                result.memberCfg = FeatureCfg.parse(memberJson)
            }
            if (JsonUtils.hasJsonKey(floatCfg, "gif_cfg")) {
                val gifJson = floatCfg.getJSONObject("gif_cfg")
                result.gifCfg = FeatureCfg.parse(gifJson)
            }
            if (JsonUtils.hasJsonKey(floatCfg, "gm_cfg")) {
                val gmJson = floatCfg.getJSONObject("gm_cfg")
                result.gmCfg = FeatureCfg.parse(gmJson)
            }
            if (JsonUtils.hasJsonKey(floatCfg, "charge_cfg")) {
                val chargeJson = floatCfg.getJSONObject("charge_cfg")
                result.chargeCfg = FeatureCfg.parse(chargeJson)
            }
            if (JsonUtils.hasJsonKey(floatCfg, "invite_cfg")) {
                val inviteJson = floatCfg.getJSONObject("invite_cfg")
                result.inviteCfg = FeatureCfg.parse(inviteJson)
            }
            return result
        }
    }
}
