package com.valdedex.api;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingPlan;

import com.github.valdedex.integration.ae2.AelisBigIntegerCraftAmountsCarrier;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/** Reads a plan's exact amounts: whether AE2's long counters can run it, and its pattern runs. */
public final class AelisExactCraftingPlanApi {
    private AelisExactCraftingPlanApi() {}

    public record ExecutionRequirement(boolean requiresExactExecution) {}

    private static final ExecutionRequirement STANDARD = new ExecutionRequirement(false);
    private static final ExecutionRequirement EXACT = new ExecutionRequirement(true);

    /** A plan needs exact execution when an exact amount the planner recorded does not fit in a long. */
    public static ExecutionRequirement executionRequirement(ICraftingPlan plan) {
        if (plan instanceof AelisBigIntegerCraftAmountsCarrier exact && Stream.of(exact.valdedex$getBigIntegerCraftAmounts(),
                        exact.valdedex$getBigIntegerStoredAmounts(), exact.valdedex$getBigIntegerMissingAmounts())
                .flatMap(amounts -> amounts.values().stream()).anyMatch(amount -> amount.bitLength() > 63)) {
            return EXACT;
        }
        return STANDARD;
    }

    /** How often each pattern runs in the plan, in plan order. */
    public static Map<IPatternDetails, BigInteger> getPatternTimes(ICraftingPlan plan) {
        var times = new LinkedHashMap<IPatternDetails, BigInteger>();
        plan.patternTimes().forEach((pattern, count) -> times.put(pattern, BigInteger.valueOf(count)));
        return times;
    }
}
