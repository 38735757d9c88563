/*
 * Measures how far a cycle runtime step advanced during one native CPU dispatch and squares it
 * with the crafts the task actually used. It also keeps the early returns claimed from the waiting
 * inventory until they are released. The constructor snapshots the step and its remaining crafts.
 * reconcile then reports only the missing dispatches, while checkpoint rebuilds a controller from
 * that snapshot. Early returns are queued by receive, persisted by writeEarly and readEarly, and
 * drained in order by release.
 */
package com.valdedex.runtime;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.inv.ListCraftingInventory;

import com.valdedex.api.AelisCycleRuntimeController;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Cycle step progress and early returns of a native CPU dispatch. */
public final class NativeCycleDispatchProgress {

    private final AelisCycleRuntimeController runtime;
    /**
     * -1 marks a non-cyclic dispatch, for which reconcile and checkpoint do nothing.
     */
    private final int step;
    /**
     * Baseline for counting the crafts the runtime itself recorded after construction.
     */
    private final BigInteger before;
    /**
     * FIFO of claimed early returns, created lazily.
     */
    private ArrayDeque<GenericStack> early;

    public NativeCycleDispatchProgress(AelisCycleRuntimeController runtime, boolean cyclicStep) {
        this.runtime = runtime;
        this.step = cyclicStep ? runtime.stepIndex() : -1;
        this.before = runtime.exactRemainingCrafts();
    }

    public void reconcile(long used) {
        if (step < 0) return;
        // If the step has moved on, every remaining craft of it counts as reported.
        BigInteger reported = runtime.stepIndex() == step
                ? before.subtract(runtime.exactRemainingCrafts()) : before;
        // E.g. before 10, now 7 on the same step, used 5: reported 3, missing 2.
        BigInteger missing = BigInteger.valueOf(used).subtract(reported);
        if (missing.signum() < 0) {
            throw new IllegalStateException(
                    "Cycle dispatch advanced beyond the native task debit");
        }
        if (missing.signum() > 0) {
            runtime.patternDispatched(runtime.plan().steps().get(step).patternDefinition(), missing);
        }
    }

    /**
     * Returns the live runtime when it already agrees with used; otherwise it returns a controller
     * rebuilt from the pre-dispatch state with used applied.
     */
    public AelisCycleRuntimeController checkpoint(long used) {
        if (step < 0) return runtime;
        BigInteger reported = runtime.stepIndex() == step
                ? before.subtract(runtime.exactRemainingCrafts()) : before;
        if (reported.equals(BigInteger.valueOf(used))) return runtime;
        var outputs = new LinkedHashMap<>(runtime.snapshot().exactPendingOutputs());
        AEKey definition = runtime.plan().steps().get(step).patternDefinition();
        // The pending outputs the reported crafts added are taken back out, e.g. total 12, two per
        // craft, 3 reported leaves 6; an entry at zero or below is dropped.
        if (runtime.plan().phase() != null && reported.signum() > 0) {
            runtime.plan().phase().outputsPerPattern().get(definition)
                    .forEach((key, perCraft) -> outputs.computeIfPresent(key, (ignored, total) -> {
                        BigInteger remaining = total.subtract(
                                reported.multiply(BigInteger.valueOf(perCraft)));
                        return remaining.signum() > 0 ? remaining : null;
                    }));
        }
        AelisCycleRuntimeController saved = AelisCycleRuntimeController.withCyclePhase(
                runtime.plan(), new AelisCycleRuntimeController.State(step, before, outputs));
        if (used > 0L) saved.patternDispatched(definition, used);
        return saved;
    }

    public void writeEarly(CompoundTag cycle, HolderLookup.Provider registries) {
        // Nothing is written when the queue is empty, so a read restores no returns.
        if (early == null || early.isEmpty()) return;
        ListTag returns = new ListTag();
        for (var returned : early) returns.add(GenericStack.writeTag(registries, returned));
        cycle.put("nativeEarlyReturns", returns);
    }

    public void readEarly(CompoundTag cycle, HolderLookup.Provider registries) {
        // Entries append to any returns already queued.
        for (Tag raw : cycle.getList("nativeEarlyReturns", Tag.TAG_COMPOUND)) {
            var stack = GenericStack.readTag(registries, (CompoundTag) raw);
            if (stack == null || stack.amount() <= 0) {
                throw new IllegalArgumentException("Invalid native early return");
            }
            if (early == null) early = new ArrayDeque<>();
            early.addLast(stack);
        }
    }

    /**
     * Claims an early return from the job's waiting inventory and, when modulated, keeps it for a
     * later release.
     */
    public long receive(ListCraftingInventory waiting, AEKey key, long amount, Actionable mode) {
        if (key == null || amount <= 0L) return 0L;
        long claimed = waiting.extract(key, amount, mode);
        // A simulated claim is reported but not queued.
        if (claimed > 0L && mode == Actionable.MODULATE) {
            if (early == null) early = new ArrayDeque<>();
            early.addLast(new GenericStack(key, claimed));
        }
        return claimed;
    }

    public void release(ListCraftingInventory waiting, ListCraftingInventory stock, Insert insert) {
        if (early == null) return;
        // Returns leave in the order they were received.
        while (!early.isEmpty()) {
            var stack = early.removeFirst();
            var key = stack.what();
            long count = stack.amount();
            long accepted = 0L;
            if (waiting != null) {
                // During the insert, waiting holds the larger of its amount and the count; the
                // borrowed part, less what the insert refused and stock takes below, is added back
                // afterwards, e.g. waiting 3 and count 5 add 2, then 3.
                long borrowed = Math.min(count, waiting.list.get(key));
                waiting.list.add(key, count - borrowed);
                accepted = insert.insert(key, count, Actionable.MODULATE);
                waiting.list.add(key, borrowed - (count - accepted));
            }
            // Whatever the insert refused goes to stock; with no waiting inventory, accepted stays
            // 0 and stock takes the full count.
            if (accepted < count) stock.insert(key, count - accepted, Actionable.MODULATE);
        }
    }

    /**
     * Receives each released return and answers how much of it was taken.
     */
    public interface Insert {
        long insert(AEKey key, long amount, Actionable mode);
    }
}
