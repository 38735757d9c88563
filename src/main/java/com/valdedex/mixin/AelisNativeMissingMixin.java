/*
 * Extends AE2's CraftingTreeNode for the planner. Pattern lookups that find nothing are remembered
 * per calculation. When planning is enabled, recursion checks, node counting and path detection
 * are answered by AelisTreeTraversal instead of AE2. The node exposes its parent process and a
 * cached ancestor index for that traversal. When the planner stages missing amounts and the
 * inventory is a BigInteger tracker, shortfalls are recorded there instead of on the calculation.
 */
package com.valdedex.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;
import appeng.crafting.CraftingCalculation;
import appeng.crafting.CraftingTreeNode;
import appeng.crafting.CraftingTreeProcess;
import appeng.crafting.inv.CraftingSimulationState;

import com.valdedex.config.PlannerIntegration;
import com.valdedex.runtime.CraftingPlannerIntervention;
import com.github.valdedex.crafting.aelis.AelisTreeTraversal;
import com.github.valdedex.integration.ae2.AelisBigIntegerCraftingTracker;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Caches pattern misses, filters and counts tree nodes, and stages missing amounts of AE2's crafting tree nodes. */
@Mixin(value = CraftingTreeNode.class, remap = false)
public abstract class AelisNativeMissingMixin implements AelisTreeTraversal.IndexedNode {
    @Shadow @Final private CraftingTreeProcess parent;
    @Shadow @Final private CraftingCalculation job;
    /**
     * Null until something caches an index through aelis$cacheAncestors.
     */
    @Unique private AelisTreeTraversal.Ancestors aelis$ancestorIndex;

    @WrapOperation(
            method = {"findCraftedStack", "buildChildPatterns"},
            at = @At(value = "INVOKE", target = "Lappeng/api/networking/crafting/ICraftingService;getCraftingFor(Lappeng/api/stacks/AEKey;)Ljava/util/Collection;"))
    private Collection<IPatternDetails> aelis$lookupPatterns(
            ICraftingService service,
            AEKey key,
            Operation<Collection<IPatternDetails>> original) {
        // misses is null when the calculation keeps no miss set for this service; every lookup
        // then goes to AE2 and nothing is remembered.
        Set<AEKey> misses = ((AelisTreeTraversal.Calculation) job).aelis$patternMisses(service);
        // A key that found no patterns earlier in this calculation gets an empty list without
        // asking AE2 again.
        if (misses != null && misses.contains(key)) {
            return List.of();
        }
        var patterns = original.call(service, key);
        // Only empty results are remembered; a key with patterns is looked up again each time.
        if (misses != null && patterns.isEmpty()) {
            misses.add(key);
        }
        return patterns;
    }

    @Override
    public CraftingTreeProcess aelis$parentProcess() {
        return parent;
    }

    @Override
    public AelisTreeTraversal.Ancestors aelis$cachedAncestors() {
        return aelis$ancestorIndex;
    }

    @Override
    public void aelis$cacheAncestors(AelisTreeTraversal.Ancestors ancestors) {
        aelis$ancestorIndex = ancestors;
    }

    @Inject(method = "notRecursive", at = @At("HEAD"), cancellable = true)
    private void aelis$filterCandidate(IPatternDetails pattern, CallbackInfoReturnable<Boolean> callback) {
        if (PlannerIntegration.planningEnabled()) {
            // Cancelling at HEAD replaces AE2's recursion check entirely. With planning disabled
            // the callback is left alone and AE2's check runs.
            callback.setReturnValue(aelis$ancestors().permits(pattern));
        }
    }

    @Inject(method = "getNodeCount", at = @At("HEAD"), cancellable = true)
    private void aelis$countBuiltNodes(CallbackInfoReturnable<Long> callback) {
        if (PlannerIntegration.planningEnabled()) {
            // false counts the built nodes. hasMultiplePaths uses the same traversal with true and
            // treats any non-zero count as a choice.
            callback.setReturnValue(AelisTreeTraversal.count((CraftingTreeNode) (Object) this, false));
        }
    }

    @Inject(method = "hasMultiplePaths", at = @At("HEAD"), cancellable = true)
    private void aelis$findChoice(CallbackInfoReturnable<Boolean> callback) {
        if (PlannerIntegration.planningEnabled()) {
            callback.setReturnValue(AelisTreeTraversal.count((CraftingTreeNode) (Object) this, true) != 0);
        }
    }

    @WrapOperation(
            method = "request",
            at = @At(value = "INVOKE", target = "Lappeng/crafting/CraftingCalculation;addMissing(Lappeng/api/stacks/AEKey;J)V"))
    private void valdedex$stageNativeMissing(
            CraftingCalculation calculation,
            AEKey key,
            long amount,
            Operation<Void> original,
            @Local(argsOnly = true) CraftingSimulationState inventory) {
        if (CraftingPlannerIntervention.stagesMissing()
                && inventory instanceof AelisBigIntegerCraftingTracker tracker) {
            // A negative long shortfall is treated as overflow and aborts the request, rather than
            // being recorded.
            if (amount < 0) {
                throw new ArithmeticException("Native crafting shortfall overflow");
            }
            // Zero is skipped. On this branch the original addMissing never runs, so the
            // calculation itself records nothing.
            if (amount > 0) {
                tracker.valdedex$recordBigIntegerMissing(key, BigInteger.valueOf(amount));
            }
            return;
        }
        original.call(calculation, key, amount);
    }
}
