package com.github.valdedex.integration.ae2;

import appeng.api.stacks.AEKey;

import java.math.BigInteger;
import java.util.Map;

/**
 * Implemented on AE2's simulation states: missing amounts staged as BigInteger, so they cannot
 * overflow. A child state hands its staged amounts to its parent when its changes are applied.
 */
public interface AelisBigIntegerCraftingTracker {
    void valdedex$recordBigIntegerMissing(AEKey key, BigInteger amount);

    Map<AEKey, BigInteger> valdedex$getBigIntegerMissing();
}
