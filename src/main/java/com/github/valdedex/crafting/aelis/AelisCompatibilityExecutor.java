/*
 * Plans one crafting request by walking the crafting tree depth-first with an explicit stack of
 * frames instead of recursion. Node frames satisfy an amount of one key from stock, by emission or
 * from candidate processes, and process frames gather each input and then insert the outputs. When
 * a node has several candidate processes, each one-craft attempt runs under a savepoint of the
 * private Inventory, so a branch failure or a craft that yields none of the key rolls the
 * inventory back and moves on to the next candidate. Byte, craft and missing-item bookkeeping is
 * deferred while any savepoint is open. A completed run merges the inventory diff into the parent
 * state and reports shortages; a failed run restores the possible flags it cleared.
 */
package com.github.valdedex.crafting.aelis;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.CraftBranchFailure;
import appeng.crafting.CraftingCalculation;
import appeng.crafting.CraftingTreeNode;
import appeng.crafting.CraftingTreeProcess;
import appeng.crafting.execution.CraftingCpuHelper;
import appeng.crafting.inv.ChildCraftingSimulationState;
import appeng.crafting.inv.CraftingSimulationState;

import com.valdedex.mixin.CraftingSimulationStateLongSafetyAccessor;
import com.valdedex.runtime.CraftingPlannerIntervention;
import com.valdedex.runtime.ExactCraftingBytes;
import com.valdedex.storage.InfiniteStorageSupport;
import com.github.valdedex.integration.ae2.AelisBigIntegerCraftingTracker;
import com.github.valdedex.integration.ae2.AelisCraftingTreeNodeBridge;
import com.github.valdedex.integration.ae2.AelisCraftingTreeProcessBridge;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Iterative depth-first crafting executor that rolls back failed sibling candidates and treats infinite storage
 * sources specially.
 */
public final class AelisCompatibilityExecutor {

    /**
     * Calculation that owns the tree; it supplies the per-step hook, the simulation flag and the
     * missing-item counter.
     */
    private final CraftingCalculation job;
    /**
     * Journaled child state; all extraction and insertion during the run goes through it and
     * reaches the parent only through applyDiff.
     */
    private final Inventory inventory;
    /**
     * Shortages recorded by node frames in simulation mode, published to the job or tracker only
     * after a complete run.
     */
    private final KeyCounter missing = new KeyCounter();
    /**
     * Pending frames; the top frame is stepped each iteration and pops itself when done.
     */
    private final ArrayDeque<Frame> stack = new ArrayDeque<>();
    /**
     * Possible flag of each process this run marked impossible, as it was first seen; putIfAbsent
     * keeps the value from before any change so a failed run can restore it.
     */
    private final IdentityHashMap<AelisCraftingTreeProcessBridge, Boolean> changedPossible = new IdentityHashMap<>();

    private AelisCompatibilityExecutor(CraftingCalculation job, CraftingSimulationState parent) {
        this.job = job;
        this.inventory = new Inventory(parent);
    }

    /** Executes one Aelis graph root request. */
    @SuppressWarnings("unchecked")
    public static void request(CraftingTreeNode root, CraftingSimulationState parent, long times, KeyCounter residual)
            throws CraftBranchFailure, InterruptedException {
        var node = (AelisCraftingTreeNodeBridge) root;
        var executor = new AelisCompatibilityExecutor(node.molecularmanipulator$getJob(), parent);
        // Returns are collected in a scratch counter and merged into residual only after run
        // returns, so a failed request leaves residual unchanged.
        var scratch = residual == null ? null : new KeyCounter();
        executor.run(new NodeFrame(node, times, scratch), parent);
        if (residual != null) {
            residual.addAll(scratch);
        }
    }

    /**
     * Entry for a single process: the job is reached through the process's parent node, and the
     * process runs its given craft count as the root frame.
     */
    @SuppressWarnings("unchecked")
    public static void request(CraftingTreeProcess process, CraftingSimulationState parent, long times)
            throws CraftBranchFailure, InterruptedException {
        var parentNode = ((AelisTreeTraversal.ParentProcess) process).aelis$parentNode();
        var job = ((AelisCraftingTreeNodeBridge) parentNode).molecularmanipulator$getJob();
        new AelisCompatibilityExecutor(job, parent).run(
                new ProcessFrame((AelisCraftingTreeProcessBridge) process, times), parent);
    }

    @SuppressWarnings("unchecked")
    private void run(Frame root, CraftingSimulationState parent) throws CraftBranchFailure, InterruptedException {
        stack.push(root);
        boolean completed = false;
        try {
            while (!stack.isEmpty()) {
                ((AelisTreeTraversal.Calculation) job).aelis$compatibilityStep();
                try {
                    stack.peek().step(this);
                } catch (CraftBranchFailure failure) {
                    // Unwinds to the nearest node frame with an open trial; frames above it belong
                    // to the failed attempt. Without such a frame the failure propagates to the
                    // caller.
                    while (!stack.isEmpty() && (!(stack.peek() instanceof NodeFrame top) || top.trial == null)) {
                        stack.pop();
                    }
                    if (stack.isEmpty()) {
                        throw failure;
                    }

                    NodeFrame node = (NodeFrame) stack.peek();
                    // Rolls the inventory back to the trial's savepoint and moves that node on to
                    // its next candidate process.
                    inventory.finish(node.trial, false);
                    node.trial = null;
                    node.awaitingOutput = false;
                    node.candidate++;
                }
            }

            // Reached only once the stack drains; the inventory's net changes are applied to the
            // parent state.
            inventory.applyDiff(parent);
            // With staged missing tracking and a tracker parent, shortages go through the
            // BigInteger recorder; otherwise they are added to the job's missing items.
            if (CraftingPlannerIntervention.stagesMissing()
                    && parent instanceof AelisBigIntegerCraftingTracker tracker) {
                for (var missingEntry : missing) {
                    tracker.valdedex$recordBigIntegerMissing(
                            missingEntry.getKey(), BigInteger.valueOf(missingEntry.getLongValue()));
                }
            } else {
                job.getMissingItems().addAll(missing);
            }
            completed = true;
        } finally {
            // On any exception, each changed process gets back the flag it had before this run.
            if (!completed) {
                changedPossible.forEach(AelisCraftingTreeProcessBridge::molecularmanipulator$setPossible);
            }
        }
    }

    private interface Frame {
        void step(AelisCompatibilityExecutor executor) throws CraftBranchFailure;
    }

    /**
     * Satisfies an amount of one key, first from stock templates, then by emission, then by trying
     * candidate processes in order. The first step fills candidates, so later steps resume
     * straight in the candidate loop.
     */
    private static final class NodeFrame implements Frame {
        final AelisCraftingTreeNodeBridge node;
        final KeyCounter returns;
        final AEKey key;

        /**
         * Counts templates still needed until the multiplication below, and units of the key after
         * it.
         */
        long remaining;
        List<CraftingTreeProcess> candidates;
        int candidate;
        /**
         * True between pushing a process frame and collecting its output on the next step.
         */
        boolean awaitingOutput;
        /**
         * Savepoint of the current one-craft attempt; set only when the node has more than one
         * candidate.
         */
        Savepoint trial;

        NodeFrame(AelisCraftingTreeNodeBridge node, long amount, KeyCounter returns) {
            this.node = node;
            this.key = node.molecularmanipulator$getWhat();
            this.remaining = amount;
            this.returns = returns;
        }

        /**
         * Adds amount to returns under the key that the parent input's getRemainingKey gives for
         * template; a missing counter, a zero amount or a null key leaves returns unchanged.
         * Overflow throws ArithmeticException.
         */
        private void addReturn(AEKey template, long amount) {
            if (returns == null || amount == 0) {
                return;
            }
            var remaining = node.molecularmanipulator$getParentInput().getRemainingKey(template);
            if (remaining != null) {
                returns.set(remaining, Math.addExact(returns.get(remaining), amount));
            }
        }

        @Override
        public void step(AelisCompatibilityExecutor owner) throws CraftBranchFailure {
            var inventory = owner.inventory;
            if (candidates == null) {
                long amount = node.molecularmanipulator$getAmount();
                long requested = remaining;
                // Charged through account, so the cost is deferred and discarded with a
                // rolled-back trial.
                inventory.account(() -> inventory.addStackBytes(key, amount, requested));

                for (var template : node.molecularmanipulator$getValidItemTemplates(inventory)) {
                    if (template.amount() <= 0) {
                        throw new IllegalArgumentException("Non-positive crafting template amount");
                    }
                    // Caps the count so templates times template.amount() cannot overflow; with
                    // amount 4, at most Long.MAX_VALUE / 4 templates are asked for.
                    long templates = Math.min(remaining, Long.MAX_VALUE / template.amount());
                    long extracted = CraftingCpuHelper.extractTemplates(inventory, template, templates);
                    addReturn(template.key(), extracted);
                    remaining -= extracted;
                    if (remaining == 0) {
                        owner.stack.pop();
                        return;
                    }
                }

                // The unsatisfied template count is also recorded against the node's own key
                // before it is turned into units.
                addReturn(key, remaining);
                // From here remaining counts units: 3 templates of amount 2 become 6, and an
                // overflow throws.
                remaining = Math.multiplyExact(amount, remaining);
                // An emittable key is produced by emission for the whole remainder, and the node
                // is done.
                if (node.molecularmanipulator$canEmit()) {
                    long emitted = remaining;
                    inventory.account(() -> inventory.emitItems(key, emitted));
                    owner.stack.pop();
                    return;
                }

                node.molecularmanipulator$buildChildPatterns();
                candidates = node.molecularmanipulator$getProcesses();
            }

            // A single candidate is never trialed: its one frame is sized to the whole remainder,
            // and a zero yield is an error rather than a reason to backtrack.
            boolean backtrackable = candidates.size() > 1;
            while (candidate < candidates.size()) {
                var process = (AelisCraftingTreeProcessBridge) candidates.get(candidate);
                if (awaitingOutput) {
                    // Collects what the finished process frame produced; the trial is kept only if
                    // some of the key came out.
                    long extracted = inventory.extract(key, remaining, Actionable.MODULATE);
                    if (backtrackable) {
                        inventory.finish(trial, extracted != 0);
                        trial = null;
                    }
                    awaitingOutput = false;
                    if (extracted == 0) {
                        if (!backtrackable) {
                            throw new IllegalStateException("Crafting pattern produced none of " + key);
                        }
                        // A process that yielded nothing is disabled so the loop skips it; the
                        // index is not advanced, so a process that yielded some runs again.
                        owner.changedPossible.putIfAbsent(process, process.molecularmanipulator$isPossible());
                        process.molecularmanipulator$setPossible(false);
                    }

                    remaining -= extracted;
                    if (remaining == 0) {
                        owner.stack.pop();
                        return;
                    }
                }

                if (!process.molecularmanipulator$isPossible()) {
                    candidate++;
                    continue;
                }

                long times = 1;
                // With several candidates each attempt is one craft under its own savepoint, so a
                // failure discards only that craft.
                if (backtrackable) {
                    trial = inventory.mark();
                } else if (!process.molecularmanipulator$limitsQuantity()) {
                    long output = 0;
                    for (var generic : process.molecularmanipulator$getDetails().getOutputs()) {
                        if (key.matches(generic)) {
                            output = Math.addExact(output, generic.amount());
                        }
                    }
                    if (output <= 0) {
                        throw new IllegalStateException("No crafting output for " + key);
                    }
                    // Ceiling division: remaining 10 with output 4 gives 1 + 9 / 4 = 3 crafts.
                    times = 1 + (remaining - 1) / output;
                }
                awaitingOutput = true;
                owner.stack.push(new ProcessFrame(process, times));
                return;
            }

            // With all candidates exhausted, a real job fails this branch, while a simulation
            // records the rest as missing and carries on.
            if (!owner.job.isSimulation()) {
                throw new CraftBranchFailure(key, remaining);
            }
            long shortage = remaining;
            inventory.account(() -> owner.missing.set(key, Math.addExact(owner.missing.get(key), shortage)));
            owner.stack.pop();
        }
    }

    /**
     * Runs one process a given number of times: each step pushes a node frame for one input,
     * scaled by times, and once the inputs are used up it inserts returns and outputs.
     */
    private static final class ProcessFrame implements Frame {
        final AelisCraftingTreeProcessBridge process;
        final long times;
        final Iterator<Map.Entry<CraftingTreeNode, Long>> inputs;
        final KeyCounter returns;

        ProcessFrame(AelisCraftingTreeProcessBridge process, long times) {
            this.process = process;
            this.times = times;
            this.inputs = process.molecularmanipulator$getChildNodes().entrySet().iterator();
            // A return counter is made only for processes with container items, and all input node
            // frames of this process share it.
            this.returns = process.molecularmanipulator$hasContainerItems() ? new KeyCounter() : null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void step(AelisCompatibilityExecutor owner) {
            if (inputs.hasNext()) {
                var input = inputs.next();
                owner.stack.push(new NodeFrame(
                        (AelisCraftingTreeNodeBridge) input.getKey(),
                        Math.multiplyExact(times, input.getValue()), returns));
                return;
            }

            var inventory = owner.inventory;
            // Collected returns go back into the inventory, each charged as stack bytes.
            if (returns != null) {
                for (var returned : returns) {
                    var key = returned.getKey();
                    long amount = returned.getLongValue();
                    inventory.insert(key, amount, Actionable.MODULATE);
                    inventory.account(() -> inventory.addStackBytes(key, amount, 1));
                }
            }

            var details = process.molecularmanipulator$getDetails();
            for (var output : details.getOutputs()) {
                inventory.insert(output.what(), Math.multiplyExact(times, output.amount()), Actionable.MODULATE);
            }
            // Craft count and bytes go through account, so a rolled-back trial never counts its
            // craft.
            inventory.account(() -> {
                // Throws before recording if the craft count would overflow.
                Math.addExact(inventory.caches().valdedex$getCrafts().getOrDefault(details, 0L), times);
                inventory.addCrafting(details, times);
                ExactCraftingBytes.addBytes(inventory, times);
            });
            owner.stack.pop();
        }
    }

    /**
     * Sizes of the journal and the accounting list when a savepoint was taken.
     */
    private record Savepoint(int changes, int accounting) {}
    /**
     * Stored amount and required-extract value of a key before a journaled change.
     */
    private record Change(AEKey key, long stored, long required) {}

    /**
     * Child simulation state that journals changes while any savepoint is open so they can be
     * undone, and queues side-effect operations until all savepoints close. Savepoints nest, and
     * marks counts the open ones.
     */
    private static final class Inventory extends ChildCraftingSimulationState {
        private final ArrayList<Change> changes = new ArrayList<>();
        private final ArrayList<Runnable> accounting = new ArrayList<>();
        private int marks;

        Inventory(CraftingSimulationState parent) {
            super(parent);
        }

        /**
         * Views this state through the accessor interface to reach its cache and required-extract
         * counters.
         */
        CraftingSimulationStateLongSafetyAccessor caches() {
            return (CraftingSimulationStateLongSafetyAccessor) (Object) this;
        }

        Savepoint mark() {
            marks++;
            return new Savepoint(changes.size(), accounting.size());
        }

        /**
         * Undo walks the journal backwards to the savepoint and restores both counters per key, so
         * a key changed twice ends at its earliest saved value. Closing the last savepoint drops
         * the journal and runs every queued operation that survived.
         */
        void finish(Savepoint savepoint, boolean keep) {
            if (!keep) {
                for (int i = changes.size() - 1; i >= savepoint.changes(); i--) {
                    var change = changes.removeLast();
                    caches().valdedex$getModifiableCache().set(change.key(), change.stored());
                    caches().valdedex$getRequiredExtract().set(change.key(), change.required());
                }
                accounting.subList(savepoint.accounting(), accounting.size()).clear();
            }
            if (--marks == 0) {
                changes.clear();
                accounting.forEach(Runnable::run);
                accounting.clear();
            }
        }

        /**
         * Runs now when no savepoint is open; otherwise the operation waits until the outermost
         * finish.
         */
        void account(Runnable operation) {
            if (marks == 0) {
                operation.run();
            } else {
                accounting.add(operation);
            }
        }

        private void remember(AEKey key, long stored) {
            if (marks > 0) {
                changes.add(new Change(key, stored, caches().valdedex$getRequiredExtract().get(key)));
            }
        }

        @Override
        public long extract(AEKey key, long amount, Actionable mode) {
            if (mode == Actionable.SIMULATE) {
                return super.extract(key, amount, mode);
            }
            // An infinite key is reported as fully extracted at once while the real extraction is
            // queued, so it needs no journal entry and vanishes on rollback.
            if (marks > 0 && InfiniteStorageSupport.isInfinite(this, key)) {
                account(() -> super.extract(key, amount, mode));
                return amount;
            }
            if (marks > 0) {
                // Records the full stored amount, read through a simulated extraction, before it
                // changes.
                remember(key, super.extract(key, Long.MAX_VALUE, Actionable.SIMULATE));
            }
            return super.extract(key, amount, mode);
        }

        @Override
        public void insert(AEKey key, long amount, Actionable mode) {
            // Infinite keys are neither overflow-checked nor journaled.
            if (mode == Actionable.MODULATE && !InfiniteStorageSupport.isInfinite(this, key)) {
                long stored = super.extract(key, Long.MAX_VALUE, Actionable.SIMULATE);
                // Throws if the stored amount would overflow.
                Math.addExact(stored, amount);
                remember(key, stored);
            }
            super.insert(key, amount, mode);
        }
    }
}
