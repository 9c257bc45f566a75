/*
 * Checks that InitBean.parse fills only the keys it is given and leaves the rest at their
 * defaults. Area codes come back as strings whether they arrive as numbers or as text.
 */
package cn.evmevex.eyuangame.core.entity.config

import org.junit.Assert.assertEquals
import org.junit.Test

class InitBeanTest {
    @Test
    fun missingKeysKeepDefaultsAndABadValueStopsParsing() {
        assertEquals("", InitBean.parse("").floatCfg.memberCfg.url)

        val bean = InitBean.parse("""{"privacy_cfg":{"cfg_s":1,"line":"p"},"float_cfg":{"cfg_s":1,
            "gm_cfg":{"cfg_s":1,"line":"g"}},"reward_id":"r","area_code_list":[86,"852"]}""")
        assertEquals("p", bean.privacyCfg.url)
        assertEquals("g", bean.floatCfg.gmCfg.url)
        assertEquals(0, bean.floatCfg.chargeCfg.switchOn)
        assertEquals("r", bean.rewardId)
        assertEquals(listOf("86", "852"), bean.areaCodeList)

        // Here cfg_s is a string, so parsing stops. privacy_cfg, which is read before it, keeps 1,
        // while float_cfg and the later reward_id stay at their defaults.
        val broken = InitBean.parse("""{"privacy_cfg":{"cfg_s":1},"float_cfg":{"cfg_s":1,
            "member_cfg":{"cfg_s":"on"}},"reward_id":"r"}""")
        assertEquals(1, broken.privacyCfg.switchOn)
        assertEquals(0, broken.floatCfg.switchOn)
        assertEquals("", broken.rewardId)
    }
}
