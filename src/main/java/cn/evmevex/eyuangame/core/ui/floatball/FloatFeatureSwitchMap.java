/*
 * Looks up a numeric code from 1 to 5 for a FloatFeature by its ordinal; the table is built and
 * filled in one static block.
 */
package cn.evmevex.eyuangame.core.ui.floatball;

import cn.evmevex.eyuangame.core.entity.FloatFeature;

public final class FloatFeatureSwitchMap {
    public static final int[] BY_ORDINAL;

    static {
        // The array is sized from values(), so every constant has a slot, and unlisted ones read
        // 0.
        BY_ORDINAL = new int[FloatFeature.values().length];
        BY_ORDINAL[FloatFeature.FEATURE_MEMBER.ordinal()] = 1;
        BY_ORDINAL[FloatFeature.FEATURE_GIF.ordinal()] = 2;
        BY_ORDINAL[FloatFeature.FEATURE_GM.ordinal()] = 3;
        BY_ORDINAL[FloatFeature.FEATURE_CHARGE.ordinal()] = 4;
        BY_ORDINAL[FloatFeature.FEATURE_INVITE.ordinal()] = 5;
    }
}
