package com.github.valdedex.integration.ae2;

import appeng.api.stacks.AEKey;

import java.math.BigInteger;
import java.util.Map;

/**
 * Implemented on AE2's craft-confirm menu: on both sides, the engine and exact amounts of the plan
 * it shows (the server reads its plan; the client what the server synced).
 */
public interface AelisCalculationPathMenuBridge {
    AelisCalculationPath molecularmanipulator$getCalculationPath();

    Map<AEKey, BigInteger> valdedex$getBigIntegerCraftAmounts();

    Map<AEKey, BigInteger> valdedex$getBigIntegerStoredAmounts();

    Map<AEKey, BigInteger> valdedex$getBigIntegerMissingAmounts();

    Map<AEKey, BigInteger> valdedex$getBigIntegerCyclicCraftAmounts();

    /** The exact byte count, or null when only the summary's long count is known. */
    BigInteger valdedex$getBigIntegerBytes();
}
