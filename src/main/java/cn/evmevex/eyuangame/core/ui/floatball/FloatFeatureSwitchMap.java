package cn.evmevex.eyuangame.core.ui.floatball;

import cn.evmevex.eyuangame.core.entity.FloatFeature;

public final class FloatFeatureSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        $EnumSwitchMapping$0 = new int[FloatFeature.values().length];
        // Ordinals are read when this class loads, so reordering FloatFeature constants keeps each
        // one on the same number.
        $EnumSwitchMapping$0[FloatFeature.FEATURE_MEMBER.ordinal()] = 1;
        $EnumSwitchMapping$0[FloatFeature.FEATURE_GIF.ordinal()] = 2;
        $EnumSwitchMapping$0[FloatFeature.FEATURE_GM.ordinal()] = 3;
        $EnumSwitchMapping$0[FloatFeature.FEATURE_CHARGE.ordinal()] = 4;
        $EnumSwitchMapping$0[FloatFeature.FEATURE_INVITE.ordinal()] = 5;
    }
}
