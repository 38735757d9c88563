/*
 * Replaces the entries of AE2's crafting plan summary with totals rebuilt from the job itself. A
 * HEAD hook on fromJob can build the whole summary for jobs computed on the AELIS path. A RETURN
 * hook swaps in rebuilt entries when enhanced material calculation applies. Both hooks share
 * valdedex$createEntries, which folds used, missing, emitted and pattern-produced amounts into one
 * missing/stored/crafting row per key. Any RuntimeException or LinkageError leaves AE2's own
 * result in place.
 */
package com.valdedex.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.menu.me.crafting.CraftingPlanSummary;
import appeng.menu.me.crafting.CraftingPlanSummaryEntry;

import com.valdedex.Config;
import com.valdedex.config.PlannerIntegration;
import com.valdedex.runtime.Ae2CraftingTreeCompat;
import com.valdedex.runtime.AelisJobBatchDispatch;
import com.valdedex.util.SaturatingLongMath;
import com.github.valdedex.integration.ae2.AelisBigIntegerCraftAmountsCarrier;
import com.github.valdedex.integration.ae2.AelisCalculationPath;
import com.github.valdedex.integration.ae2.AelisCalculationPathCarrier;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CraftingPlanSummary.class, remap = false)
public abstract class CraftingPlanSummaryMixin {
    /**
     * Column indexes into the long[3] built by valdedex$getStats, so each must stay in
     * 0..2.
     */
    @Unique private static final int valdedex$MISSING = 0;
    @Unique private static final int valdedex$STORED = 1;
    @Unique private static final int valdedex$CRAFTING = 2;

    /**
     * Runs before AE2 builds its long-backed summary, so a summary returned here stands in for the
     * native one.
     */
    @Inject(method = "fromJob", at = @At("HEAD"), cancellable = true)
    private static void
            valdedex$projectBigIntegerPlanBeforeNativeOverflow(
                    IGrid grid,
                    IActionSource actionSource,
                    ICraftingPlan job,
                    CallbackInfoReturnable<CraftingPlanSummary> callback) {
        // Bails out when the feature is off, when the job was not computed on the AELIS path, or
        // when it lacks big-integer amounts, or when all three big-integer maps are empty and the
        // job is not preview-only.
        if (!Config.ENABLE_AELIS_BIG_INTEGER_PLANNING.get()
                || !(job instanceof AelisCalculationPathCarrier path)
                || path.molecularmanipulator$getCalculationPath() != AelisCalculationPath.AELIS
                || !(job instanceof AelisBigIntegerCraftAmountsCarrier exact)
                || exact.valdedex$getBigIntegerCraftAmounts().isEmpty()
                        && exact.valdedex$getBigIntegerMissingAmounts().isEmpty()
                        && exact.valdedex$getBigIntegerStoredAmounts().isEmpty()
                        && !exact.valdedex$isPreviewOnly()) {
            return;
        }

        // If anything below throws, the callback never gets a return value and AE2's fromJob body
        // runs as usual.
        try {
            CraftingPlanSummary summary = new CraftingPlanSummary(
                    job.bytes(),
                    job.simulation(),
                    valdedex$createEntries(job));
            // The summary goes through Ae2CraftingTreeCompat before it becomes the result, since
            // setting the return value cancels the native method.
            Ae2CraftingTreeCompat.initializeSummary(summary, job);
            callback.setReturnValue(summary);
        } catch (RuntimeException | LinkageError ignored) {
            // AE2's native long-backed summary remains the fallback.
        }
    }

    @Inject(method = "fromJob", at = @At("RETURN"))
    private static void valdedex$enhanceMaterialCalculation(
            IGrid grid, IActionSource actionSource, ICraftingPlan job, CallbackInfoReturnable<CraftingPlanSummary> callback) {
        // Proceeds only when enhanced material calculation is on and either planner integration is
        // enabled or AelisJobBatchDispatch reports the job as planned.
        if (!Config.ENABLE_ENHANCED_MATERIAL_CALCULATION.get()
                || !PlannerIntegration.enabled() && !AelisJobBatchDispatch.planned(job)) {
            return;
        }

        try {
            // The summary AE2 returned keeps its bytes and simulation flag; only its entry list is
            // swapped through the accessor.
            List<CraftingPlanSummaryEntry> entries = valdedex$createEntries(job);
            ((CraftingPlanSummaryAccessor) callback.getReturnValue()).valdedex$setEntries(entries);
        } catch (RuntimeException | LinkageError ignored) {
            // Keep AE2's original summary instead of breaking the preview UI.
        }
    }

    @Unique
    private static List<CraftingPlanSummaryEntry> valdedex$createEntries(ICraftingPlan job) {
        // Each key maps to a long[3] indexed by the MISSING, STORED and CRAFTING columns.
        var plan = new HashMap<AEKey, long[]>();

        // Items taken from storage count toward the stored column.
        for (var used : job.usedItems()) {
            long[] stats = valdedex$getStats(plan, used.getKey());
            stats[valdedex$STORED] =
                    SaturatingLongMath.add(stats[valdedex$STORED], used.getLongValue());
        }
        for (var missing : job.missingItems()) {
            long[] stats = valdedex$getStats(plan, missing.getKey());
            stats[valdedex$MISSING] =
                    SaturatingLongMath.add(stats[valdedex$MISSING], missing.getLongValue());
        }
        // Emitted items count toward both stored and crafting, so they show up in either column.
        for (var emitted : job.emittedItems()) {
            long[] stats = valdedex$getStats(plan, emitted.getKey());
            stats[valdedex$STORED] =
                    SaturatingLongMath.add(stats[valdedex$STORED], emitted.getLongValue());
            stats[valdedex$CRAFTING] =
                    SaturatingLongMath.add(stats[valdedex$CRAFTING], emitted.getLongValue());
        }
        // patternTimes pairs each pattern with its run count. An output of 4 per run over 3 runs
        // adds 4 × 3 = 12 to that key's crafting column.
        for (var pattern : job.patternTimes().entrySet()) {
            for (GenericStack output : pattern.getKey().getOutputs()) {
                long crafted = SaturatingLongMath.multiply(output.amount(), pattern.getValue());
                long[] stats = valdedex$getStats(plan, output.what());
                stats[valdedex$CRAFTING] =
                        SaturatingLongMath.add(stats[valdedex$CRAFTING], crafted);
            }
        }

        // One entry per distinct key, no matter how many of the loops above touched it.
        var entries = new ArrayList<CraftingPlanSummaryEntry>(plan.size());
        for (var entry : plan.entrySet()) {
            long[] stats = entry.getValue();
            entries.add(new CraftingPlanSummaryEntry(
                    entry.getKey(),
                    stats[valdedex$MISSING],
                    stats[valdedex$STORED],
                    stats[valdedex$CRAFTING]));
        }
        // Sorting uses CraftingPlanSummaryEntry's natural ordering; List.copyOf then returns an
        // unmodifiable list.
        Collections.sort(entries);
        return List.copyOf(entries);
    }

    @Unique
    private static long[] valdedex$getStats(HashMap<AEKey, long[]> plan, AEKey key) {
        // The first lookup of a key stores a zeroed array, and later lookups return that same
        // array, so all four loops add into one row.
        return plan.computeIfAbsent(key, ignored -> new long[3]);
    }
}
