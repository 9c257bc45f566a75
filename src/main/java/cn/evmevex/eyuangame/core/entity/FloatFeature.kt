package cn.evmevex.eyuangame.core.entity

/**
 * Entries compare by ordinal, so inserting an entry before others shifts their ordinals.
 */
enum class FloatFeature{
    FEATURE_MEMBER,     // 会员
    FEATURE_GIF,        // 礼包
    FEATURE_GM,         // 客服
    FEATURE_CHARGE,     // 充值
    FEATURE_INVITE      // 邀请
}
