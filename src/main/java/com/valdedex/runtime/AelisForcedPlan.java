/*
 * Turns a simulated crafting plan into one that can start by treating its missing items as
 * emitted. The plan is returned unchanged when it is not a simulation, or when planner integration
 * is disabled and batch dispatch has not marked it as planned. Missing amounts come from the long
 * counter, overridden by the exact BigInteger amounts when the plan carries them; the forced plan
 * copies the source metadata and clears those exact amounts.
 */
package com.valdedex.runtime;

import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.CraftingPlan;

import com.valdedex.api.AelisCycleExecutionApi;
import com.valdedex.config.PlannerIntegration;
import com.github.valdedex.integration.ae2.AelisBigIntegerCraftAmountsCarrier;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AelisForcedPlan {
    private AelisForcedPlan() {}

    public static ICraftingPlan prepare(ICraftingPlan source) {
        // && binds tighter than ||, so this reads as: not a simulation, or (integration disabled
        // and not planned).
        if (!source.simulation() || !PlannerIntegration.enabled() && !AelisJobBatchDispatch.planned(source)) {
            return source;
        }

        var missing = new LinkedHashMap<AEKey, BigInteger>();
        source.missingItems().forEach(entry -> missing.put(entry.getKey(), BigInteger.valueOf(entry.getLongValue())));
        if (source instanceof AelisBigIntegerCraftAmountsCarrier exact) {
            // Exact amounts replace the long values for the same keys.
            missing.putAll(exact.valdedex$getBigIntegerMissingAmounts());
        }

        // Missing items are treated as emitted so the plan can start without them.
        var emitted = new KeyCounter();
        emitted.addAll(source.emittedItems());
        missing.forEach((key, amount) -> {
            if (amount.signum() > 0) {
                // Adds each positive amount, e.g. 10 emitted plus 4 missing gives 14; an amount
                // beyond a long, or a sum that overflows, throws ArithmeticException.
                emitted.set(key, Math.addExact(emitted.get(key), amount.longValueExact()));
            }
        });

        var base = new CraftingPlan(
                source.finalOutput(),
                source.bytes(),
                false,
                source.multiplePaths(),
                source.usedItems(),
                emitted,
                new KeyCounter(),
                source.patternTimes());
        // The copied plan must implement the BigInteger carrier, because the cast on the next line
        // assumes it.
        var forced = AelisCycleExecutionApi.copyMetadata(source, base);
        ((AelisBigIntegerCraftAmountsCarrier) forced).valdedex$setBigIntegerMissingAmounts(Map.of());
        return forced;
    }
}
