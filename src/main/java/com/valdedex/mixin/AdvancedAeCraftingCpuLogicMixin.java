/*
 * Hooks AdvancedAE's CPU logic, named as a string target and marked @Pseudo so the mixin is
 * skipped when that class is absent. A successful trySubmitJob records whether the plan is an
 * AEÆlis plan; each executeCrafting call on such a job first goes to
 * AdvancedAeBatchDispatch.execute with the CPU's inventory, its postChange and a callback that
 * suspends the job. The dispatcher reports each sent batch back through
 * valdedex$recordBatchOrderOutputs, which sums the runs into a counter reset at the start of every
 * call, and that sum becomes the tick's push count when a batch went out.
 */
package com.valdedex.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.crafting.CraftingLink;
import appeng.crafting.inv.ListCraftingInventory;
import appeng.me.service.CraftingService;

import com.valdedex.runtime.AdvancedAeBatchDispatch;
import com.valdedex.runtime.AelisJobBatchDispatch;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * An AEÆlis job on an AdvancedAE quantum CPU first offers its tasks in batches to parallel
 * providers; the CPU's own loop runs when no batch went out.
 */
@Pseudo
@Mixin(targets = "net.pedroksl.advanced_ae.common.logic.AdvCraftingCPULogic", remap = false)
public abstract class AdvancedAeCraftingCpuLogicMixin implements AdvancedAeBatchDispatch.OrderCompletion {
    @Shadow @Final private ListCraftingInventory inventory;
    /**
     * Set only after a successful submit; a failed submit leaves the previous job's value in
     * place.
     */
    @Unique private boolean valdedex$aelisJob;
    /**
     * Runs sent during the current executeCrafting call only, since the call resets it to 0 before
     * dispatching.
     */
    @Unique private long valdedex$batchRuns;

    @Shadow public abstract CraftingLink getLastLink();

    @Shadow public abstract void setJobSuspended(boolean suspended);

    @Shadow private void postChange(AEKey what) {}

    @Inject(method = "trySubmitJob", at = @At("RETURN"))
    private void valdedex$markAelisJob(IGrid grid, ICraftingPlan plan, IActionSource src, ICraftingRequester requester,
            CallbackInfoReturnable<ICraftingSubmitResult> callback) {
        // getReturnValue is AE2's submit result, so a rejected plan never marks the CPU as running
        // an AEÆlis job.
        if (callback.getReturnValue().successful()) valdedex$aelisJob = AelisJobBatchDispatch.planned(plan);
    }

    @Inject(method = "executeCrafting", at = @At("HEAD"), cancellable = true)
    private void valdedex$dispatchBatches(int maxPatterns, CraftingService service, IEnergyService energy, Level level,
            CallbackInfoReturnable<Integer> callback) {
        var job = AdvancedAeBatchDispatch.currentJob(this);
        // Both a marked job and a job the dispatcher can find are needed; otherwise AdvancedAE's
        // own loop runs untouched.
        if (!valdedex$aelisJob || job == null) return;
        valdedex$batchRuns = 0;
        // The summed runs are a long, so 3,000,000,000 runs report as 2,147,483,647; a negative
        // result reports 0 and a zero result leaves the callback alone.
        int result = AdvancedAeBatchDispatch.execute(this, job, null, getLastLink().getCraftingID(), inventory,
                maxPatterns, service, energy, level, what -> postChange(what), () -> setJobSuspended(true));
        // A batch counts its runs as this tick's pushes; a suspended job pushes nothing. With no
        // batch sent, the CPU's own loop runs.
        if (result != 0) callback.setReturnValue(result > 0 ? (int) Math.min(valdedex$batchRuns, Integer.MAX_VALUE) : 0);
    }

    @Override
    public void valdedex$recordBatchOrderOutputs(IPatternDetails pattern, long sent) {
        // Called by the dispatcher once per batch order during execute, adding that order's run
        // count to this call's total.
        valdedex$batchRuns += sent;
    }
}
