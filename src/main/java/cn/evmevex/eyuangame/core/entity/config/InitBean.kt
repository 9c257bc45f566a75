/*
 * Turns the initialization JSON string into an InitBean. The constructor is private, so
 * Parser.parse is the only way to get one. parse first gives every lateinit field a default, then
 * reads the notice, privacy and floating-button sections, the reward id and the area code list,
 * each only when its key is found. The floating-button section is handed to FloatCfg.Parser.parse,
 * and the other sections are read inline.
 */
package cn.evmevex.eyuangame.core.entity.config

import android.text.TextUtils
import cn.evmevex.support.JsonUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 初始化配置
 */
class InitBean private constructor() {
    /**
     * 公告网页配置
     */
    lateinit var noticeCfg: NoticeCfg

    /**
     * 隐私网页配置
     */
    lateinit var privacyCfg: PrivacyCfg

    /**
     * 浮标配置
     */
    lateinit var floatCfg: FloatCfg

    /**
     * 激励ID
     */
    var rewardId: String = ""

    /**
     * 地区代码列表
     */
    val areaCodeList: MutableList<String> = mutableListOf()

    override fun toString(): String {
        return "InitBean(noticeCfg=$noticeCfg, privacyCfg=$privacyCfg, floatCfg=$floatCfg, rewardId='$rewardId')"
    }

    /**
     * 公告网页配置
     *
     * @property switchOn 开关
     * @property url 地址
     * @property showCount 显示次数
     */
    class NoticeCfg {
        var switchOn: Int = 0
        var url: String = ""
        var showCount: Int = 0

        override fun toString(): String {
            return "NoticeCfg(switch=$switchOn, url='$url', showCount=$showCount)"
        }
    }

    /**
     * 隐私网页配置
     *
     * @property switchOn 开关
     * @property url 地址
     */
    class PrivacyCfg {
        var switchOn: Int = 0
        var url: String = ""

        override fun toString(): String {
            return "PrivacyCfg(switch=$switchOn, url='$url')"
        }
    }

    companion object Parser {

        /**
         * 解析初始化配置
         *
         * @param json json字符串
         * @return 初始化配置
         */
        fun parse(json: String): InitBean {
            val initBean = InitBean()
            // Defaults are set before the empty-input check, so even an empty string returns a
            // bean with noticeCfg, privacyCfg and floatCfg initialized. floatCfg comes from an
            // empty JSONObject, which has no keys, so it holds only defaults.
            initBean.noticeCfg = NoticeCfg()
            initBean.privacyCfg = PrivacyCfg()
            initBean.floatCfg = FloatCfg.Parser.parse(JSONObject())

            // An empty string skips building a JSONObject, which would throw on it, and returns
            // the defaults.
            if (TextUtils.isEmpty(json)) {
                return initBean
            }

            try {
                val jsonObject = JSONObject(json)
                if (JsonUtils.hasJsonKey(jsonObject, "notice_cfg")) {
                    val cfg = jsonObject.getJSONObject("notice_cfg")

                    if (JsonUtils.hasJsonKey(cfg, "cfg_s")) {
                        initBean.noticeCfg.switchOn = cfg.getInt("cfg_s")
                    }

                    if (JsonUtils.hasJsonKey(cfg, "line")) {
                        initBean.noticeCfg.url = cfg.getString("line")
                    }

                    if (JsonUtils.hasJsonKey(cfg, "show_count")) {
                        initBean.noticeCfg.showCount = cfg.getInt("show_count")
                    }
                }

                if (JsonUtils.hasJsonKey(jsonObject, "privacy_cfg")) {
                    val cfg = jsonObject.getJSONObject("privacy_cfg")
                    if (JsonUtils.hasJsonKey(cfg, "cfg_s")) {
                        initBean.privacyCfg.switchOn = cfg.getInt("cfg_s")
                    }
                    if (JsonUtils.hasJsonKey(cfg, "line")) {
                        initBean.privacyCfg.url = cfg.getString("line")
                    }
                }

                if (JsonUtils.hasJsonKey(jsonObject, "float_cfg")) {
                    val cfg = jsonObject.getJSONObject("float_cfg")
                    // floatCfg is replaced only after FloatCfg.Parser.parse returns, so if it
                    // throws, the default set above remains.
                    initBean.floatCfg = FloatCfg.Parser.parse(cfg)
                }

                if (JsonUtils.hasJsonKey(jsonObject, "reward_id")) {
                    initBean.rewardId = jsonObject.getString("reward_id")
                }

                if (JsonUtils.hasJsonKey(jsonObject, "area_code_list")) {
                    val jsonArray = jsonObject.getJSONArray("area_code_list")
                    for (i in 0 until jsonArray.length()) {
                        // Each element is stored through toString, so a numeric entry such as 86
                        // becomes "86".
                        initBean.areaCodeList.add(jsonArray.get(i).toString())
                    }
                }

            } catch (e: JSONException) {
                // A malformed string or a mistyped value stops reading at that point without
                // rethrowing. Sections read before it keep their values, later ones keep defaults,
                // and areaCodeList holds only the elements added before the failure.
                e.printStackTrace()
            }
            return initBean
        }
    }

}
