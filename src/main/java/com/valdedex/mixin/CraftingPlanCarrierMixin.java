/*
 * Adds planner data to AE2's CraftingPlan: a calculation path, per-key BigInteger craft, stored
 * and missing amounts, a preview-only flag and a cycle execution plan. Each value is written by
 * its own setter and read back by its getter, and no method here reads two values together. Until
 * a setter runs, the getters give defaults: the AE2 path, an empty map for each amount map, false
 * for preview-only and null for the cycle plan.
 */
package com.valdedex.mixin;

import appeng.api.stacks.AEKey;
import appeng.crafting.CraftingPlan;

import com.github.valdedex.integration.ae2.AelisBigIntegerCraftAmountsCarrier;
import com.github.valdedex.integration.ae2.AelisCalculationPath;
import com.github.valdedex.integration.ae2.AelisCalculationPathCarrier;
import com.github.valdedex.integration.ae2.AelisCycleExecutionPlanCarrier;
import com.valdedex.api.AelisCycleExecutionPlan;

import java.math.BigInteger;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** The planner's metadata on AE2's crafting plan; a plan AE2 made alone keeps the defaults. */
@Mixin(value = CraftingPlan.class, remap = false)
public abstract class CraftingPlanCarrierMixin implements AelisBigIntegerCraftAmountsCarrier, AelisCalculationPathCarrier,
        AelisCycleExecutionPlanCarrier {
    @Unique private AelisCalculationPath valdedex$path;
    /**
     * Null until first set; the craft, stored and missing maps then hold unmodifiable copies made
     * by Map.copyOf.
     */
    @Unique private Map<AEKey, BigInteger> valdedex$craft;
    @Unique private Map<AEKey, BigInteger> valdedex$stored;
    @Unique private Map<AEKey, BigInteger> valdedex$missing;
    @Unique private boolean valdedex$previewOnly;
    @Unique private AelisCycleExecutionPlan valdedex$cyclePlan;

    @Override
    public AelisCycleExecutionPlan valdedex$getCycleExecutionPlan() {
        // Null when no cycle plan was set, unlike the path and the maps, which fall back to
        // defaults.
        return valdedex$cyclePlan;
    }

    @Override
    public void valdedex$setCycleExecutionPlan(AelisCycleExecutionPlan plan) {
        valdedex$cyclePlan = plan;
    }

    @Override
    public AelisCalculationPath molecularmanipulator$getCalculationPath() {
        // A plan whose path was never set, or was set to null, reports AE2.
        return valdedex$path == null ? AelisCalculationPath.AE2 : valdedex$path;
    }

    @Override
    public void molecularmanipulator$setCalculationPath(AelisCalculationPath path) {
        valdedex$path = path;
    }

    @Override
    public Map<AEKey, BigInteger> valdedex$getBigIntegerCraftAmounts() {
        // Gives the empty Map.of() when never set; both cases return unmodifiable maps, so callers
        // must copy a map before changing it.
        return valdedex$craft == null ? Map.of() : valdedex$craft;
    }

    @Override
    public void valdedex$setBigIntegerCraftAmounts(Map<AEKey, BigInteger> amounts) {
        // Map.copyOf takes the entries at call time, so later changes to the caller's map are not
        // seen; it throws NullPointerException on a null map, key or value.
        valdedex$craft = Map.copyOf(amounts);
    }

    @Override
    public Map<AEKey, BigInteger> valdedex$getBigIntegerStoredAmounts() {
        return valdedex$stored == null ? Map.of() : valdedex$stored;
    }

    @Override
    public void valdedex$setBigIntegerStoredAmounts(Map<AEKey, BigInteger> amounts) {
        valdedex$stored = Map.copyOf(amounts);
    }

    @Override
    public Map<AEKey, BigInteger> valdedex$getBigIntegerMissingAmounts() {
        return valdedex$missing == null ? Map.of() : valdedex$missing;
    }

    @Override
    public void valdedex$setBigIntegerMissingAmounts(Map<AEKey, BigInteger> amounts) {
        valdedex$missing = Map.copyOf(amounts);
    }

    @Override
    public boolean valdedex$isPreviewOnly() {
        // False until the setter is called.
        return valdedex$previewOnly;
    }

    @Override
    public void valdedex$setPreviewOnly(boolean previewOnly) {
        valdedex$previewOnly = previewOnly;
    }
}
