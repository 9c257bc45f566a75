package cn.evmevex.eyuangame.core.impl.floatball;

import cn.evmevex.eyuangame.core.entity.FloatFeature;

public final class FloatFeatureSwitchMap {
    /**
     * Indexed by ordinal. Any FloatFeature constant not set below keeps 0, so it maps to no
     * numbered case.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[FloatFeature.values().length];

    static {
        $EnumSwitchMapping$0[FloatFeature.FEATURE_MEMBER.ordinal()] = 1;
        $EnumSwitchMapping$0[FloatFeature.FEATURE_GIF.ordinal()] = 2;
        $EnumSwitchMapping$0[FloatFeature.FEATURE_GM.ordinal()] = 3;
        $EnumSwitchMapping$0[FloatFeature.FEATURE_CHARGE.ordinal()] = 4;
        $EnumSwitchMapping$0[FloatFeature.FEATURE_INVITE.ordinal()] = 5;
    }
}
