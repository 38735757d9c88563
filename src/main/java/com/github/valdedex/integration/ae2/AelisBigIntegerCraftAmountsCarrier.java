package com.github.valdedex.integration.ae2;

import appeng.api.stacks.AEKey;

import java.math.BigInteger;
import java.util.Map;

/**
 * Implemented on AE2's CraftingPlan: exact amounts per key where the plan's long counters may not
 * hold them, and whether the plan is for preview only.
 */
public interface AelisBigIntegerCraftAmountsCarrier {
    Map<AEKey, BigInteger> valdedex$getBigIntegerCraftAmounts();

    void valdedex$setBigIntegerCraftAmounts(Map<AEKey, BigInteger> amounts);

    Map<AEKey, BigInteger> valdedex$getBigIntegerStoredAmounts();

    void valdedex$setBigIntegerStoredAmounts(Map<AEKey, BigInteger> amounts);

    Map<AEKey, BigInteger> valdedex$getBigIntegerMissingAmounts();

    void valdedex$setBigIntegerMissingAmounts(Map<AEKey, BigInteger> amounts);

    boolean valdedex$isPreviewOnly();

    void valdedex$setPreviewOnly(boolean previewOnly);
}
