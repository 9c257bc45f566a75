/*
 * Maps each FloatFeature constant, by ordinal, to a numeric code from 1 to 5; the table is filled
 * once when the class loads.
 */
package cn.evmevex.eyuangame.core.impl.floatball;

import cn.evmevex.eyuangame.core.entity.FloatFeature;

public final class FloatFeatureSwitchMap {
    public static final int[] BY_ORDINAL = new int[FloatFeature.values().length];

    static {
        // Constants not assigned here keep Java's default of 0.
        BY_ORDINAL[FloatFeature.FEATURE_MEMBER.ordinal()] = 1;
        BY_ORDINAL[FloatFeature.FEATURE_GIF.ordinal()] = 2;
        BY_ORDINAL[FloatFeature.FEATURE_GM.ordinal()] = 3;
        BY_ORDINAL[FloatFeature.FEATURE_CHARGE.ordinal()] = 4;
        BY_ORDINAL[FloatFeature.FEATURE_INVITE.ordinal()] = 5;
    }
}
