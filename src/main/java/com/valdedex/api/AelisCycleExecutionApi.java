/*
 * Copies three independent groups of planner metadata, each only when both plans implement the
 * matching carrier interface. Any group the two plans do not both carry is skipped, so a target
 * carrying one interface still gets that group. The target is returned so the caller can use it
 * directly as an ICraftingPlan.
 */
package com.valdedex.api;

import appeng.api.networking.crafting.ICraftingPlan;
import appeng.crafting.CraftingPlan;

import com.github.valdedex.integration.ae2.AelisBigIntegerCraftAmountsCarrier;
import com.github.valdedex.integration.ae2.AelisCalculationPathCarrier;
import com.github.valdedex.integration.ae2.AelisCycleExecutionPlanCarrier;

/** Carries the planner's metadata over to a plan rebuilt from another one. */
public final class AelisCycleExecutionApi {
    private AelisCycleExecutionApi() {}

    /** Copies the calculation path, exact amounts, preview flag and cycle schedule of source onto target, and returns target. */
    public static ICraftingPlan copyMetadata(ICraftingPlan source, CraftingPlan target) {
        // Casting to Object first lets this instanceof compile even when the compiler sees no way
        // for CraftingPlan to implement the interface.
        if (source instanceof AelisCalculationPathCarrier from && (Object) target instanceof AelisCalculationPathCarrier to) {
            to.molecularmanipulator$setCalculationPath(from.molecularmanipulator$getCalculationPath());
        }
        if (source instanceof AelisBigIntegerCraftAmountsCarrier from
                && (Object) target instanceof AelisBigIntegerCraftAmountsCarrier to) {
            to.valdedex$setBigIntegerCraftAmounts(from.valdedex$getBigIntegerCraftAmounts());
            to.valdedex$setBigIntegerStoredAmounts(from.valdedex$getBigIntegerStoredAmounts());
            to.valdedex$setBigIntegerMissingAmounts(from.valdedex$getBigIntegerMissingAmounts());
            // The preview flag travels with the amounts group, so it is copied only when both
            // plans carry exact amounts.
            to.valdedex$setPreviewOnly(from.valdedex$isPreviewOnly());
        }
        if (source instanceof AelisCycleExecutionPlanCarrier from
                && (Object) target instanceof AelisCycleExecutionPlanCarrier to) {
            to.valdedex$setCycleExecutionPlan(from.valdedex$getCycleExecutionPlan());
        }
        // The same target passed in, now holding whatever metadata both plans shared.
        return target;
    }
}
