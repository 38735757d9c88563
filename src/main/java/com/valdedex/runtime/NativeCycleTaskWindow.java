/*
 * Narrows a crafting job's task map to a single pattern for one attempt by the native executor,
 * then writes the crafts used back to the real map. The constructor drops tasks with no crafts
 * left and indexes the rest into all patterns, groups of cycle patterns by definition, and
 * prerequisites. candidates() picks which of these sets to probe. open() swaps the job's map for a
 * one-entry projected map holding a detached progress set to a quota. The executor counts that
 * progress down. Attempt then turns the drop into a debit on the real progress, and close()
 * restores the full map. Only one Attempt may be active at a time.
 */
package com.valdedex.runtime;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.valdedex.api.AelisCycleExecutionPlan;
import com.valdedex.api.AelisCycleRuntimeController;
import com.valdedex.mixin.ExecutingCraftingJobCycleAccessor;
import com.valdedex.mixin.ExecutingCraftingTaskProgressAccessor;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes a single task to the native executor around one craft attempt, then
 * publishes the crafts it used back to the full task map.
 */
public final class NativeCycleTaskWindow {
    /**
     * Caps how many patterns one Candidates pass takes from each queue.
     */
    private static final int MAX_PROBES_PER_QUEUE = 64;

    private final ExecutingCraftingJobCycleAccessor job;
    private final AelisCycleRuntimeController runtime;
    private final Map<IPatternDetails, ExecutingCraftingTaskProgressAccessor> full;
    /**
     * Holds at most the active attempt's pattern.
     */
    private final Map<IPatternDetails, ExecutingCraftingTaskProgressAccessor> projected =
            new Object2ObjectOpenHashMap<>(1);
    private final LinkedHashSet<IPatternDetails> all = new LinkedHashSet<>();
    private final LinkedHashSet<IPatternDetails> prerequisites = new LinkedHashSet<>();
    private final Map<AEKey, LinkedHashSet<IPatternDetails>> cyclePatterns = new HashMap<>();
    /**
     * Created once by reflection from a real progress object, then reused by every attempt.
     */
    private ExecutingCraftingTaskProgressAccessor detached;
    private @Nullable Attempt active;

    public NativeCycleTaskWindow(
            ExecutingCraftingJobCycleAccessor job, AelisCycleRuntimeController runtime) {
        this.job = job;
        this.runtime = runtime;
        full = (Map<IPatternDetails, ExecutingCraftingTaskProgressAccessor>) job.valdedex$getTasks();
        var phase = runtime.plan().phase();
        var tasks = full.entrySet().iterator();
        while (tasks.hasNext()) {
            var task = tasks.next();
            // Exhausted tasks leave the live map before indexing.
            if (task.getValue().valdedex$getValue() <= 0) {
                tasks.remove();
                continue;
            }
            var pattern = task.getKey();
            var definition = pattern.getDefinition();
            all.add(pattern);
            // A non-cycle pattern becomes a prerequisite only when there is no phase or the phase
            // lists it; otherwise it is only in all.
            if (runtime.isCyclePattern(definition)) {
                cyclePatterns
                        .computeIfAbsent(definition, ignored -> LinkedHashSet.newLinkedHashSet(1))
                        .add(pattern);
            } else if (phase == null || phase.prerequisitePatterns().contains(definition)) {
                prerequisites.add(pattern);
            }
        }
    }

    /** Bounded round-robin selection over the current step's patterns, then the rest. */
    public Candidates candidates() {
        if (active != null) {
            throw new IllegalStateException("Already executing a native task");
        }
        // Once the cycle phase is complete, every tracked pattern is a candidate and none is
        // preferred.
        if (runtime.isCyclePhaseComplete()) {
            return new Candidates(null, all);
        }
        var step = runtime.currentStep().orElse(null);
        return new Candidates(
                step == null ? null : cyclePatterns.get(step.patternDefinition()),
                prerequisites);
    }

    /** Rotates two queues without copying or reordering the native task map. */
    public static final class Candidates {
        private final LinkedHashSet<IPatternDetails> preferred;
        private final LinkedHashSet<IPatternDetails> others;
        private int preferredLeft;
        private int othersLeft;

        private Candidates(
                @Nullable LinkedHashSet<IPatternDetails> preferred,
                LinkedHashSet<IPatternDetails> others) {
            this.preferred = preferred;
            this.others = others;
            // Each queue yields at most min(size, 64) patterns: 3 preferred and 100 others give up
            // to 3 then 64.
            preferredLeft =
                    preferred == null ? 0 : Math.min(preferred.size(), MAX_PROBES_PER_QUEUE);
            othersLeft = Math.min(others.size(), MAX_PROBES_PER_QUEUE);
        }

        @Nullable
        public IPatternDetails next() {
            // The isEmpty checks matter because forget() can empty a queue after the counts were
            // fixed.
            if (preferredLeft > 0 && !preferred.isEmpty()) {
                preferredLeft--;
                return rotate(preferred);
            }
            if (othersLeft > 0 && !others.isEmpty()) {
                othersLeft--;
                return rotate(others);
            }
            return null;
        }

        private static IPatternDetails rotate(LinkedHashSet<IPatternDetails> queue) {
            // addLast moves the head to the tail of the shared set, so the rotation carries over
            // to later passes.
            var first = queue.getFirst();
            queue.addLast(first);
            return first;
        }
    }

    public Attempt open(IPatternDetails pattern, long maximumCrafts) {
        if (active != null) {
            throw new IllegalStateException("Already executing a native task");
        }
        if (maximumCrafts < 0) {
            throw new IllegalArgumentException("Negative task limit");
        }

        var progress = full.get(pattern);
        long total = progress == null ? 0 : progress.valdedex$getValue();
        var definition = pattern.getDefinition();
        // The quota is the smaller of the crafts left and the caller's limit, and it shrinks
        // further below.
        long quota = Math.min(total, maximumCrafts);
        // A task with no crafts left is dropped from the map and from every index.
        if (total <= 0) {
            if (progress != null) {
                full.remove(pattern);
            }
            forget(pattern, definition);
            quota = 0;
        } else if (!runtime.canDispatch(definition, Set.of())) {
            quota = 0;
        } else {
            var step = runtime.currentStep().orElse(null);
            if (step != null && step.patternDefinition().equals(definition)) {
                // Crafts for the current step's pattern are also capped by the runtime's remaining
                // crafts.
                quota = Math.min(quota, runtime.remainingCrafts());
            }
        }
        if (quota > 0) {
            if (detached == null) {
                detached = newProgress(progress);
            }
            // The executor counts this value down from the quota.
            detached.valdedex$setValue(quota);
            projected.put(pattern, detached);
        }

        var attempt = new Attempt(pattern, definition, progress, total, quota);
        // From here until close(), the job sees only the projected map.
        job.valdedex$setTasks(projected);
        active = attempt;
        return attempt;
    }

    private static ExecutingCraftingTaskProgressAccessor newProgress(
            ExecutingCraftingTaskProgressAccessor sample) {
        try {
            // Builds a fresh instance of the real progress class through its no-argument
            // constructor.
            Constructor<? extends ExecutingCraftingTaskProgressAccessor> constructor =
                    sample.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot create native crafting task progress", failure);
        }
    }

    /**
     * Removes the pattern from the indexes; a pattern outside the cycle groups is removed from
     * prerequisites.
     */
    private void forget(IPatternDetails pattern, AEKey definition) {
        all.remove(pattern);
        var group = cyclePatterns.get(definition);
        if (group != null) {
            group.remove(pattern);
            if (group.isEmpty()) {
                cyclePatterns.remove(definition);
            }
        } else {
            prerequisites.remove(pattern);
        }
    }

    /** The live map with the active debit flushed. */
    public Map<IPatternDetails, ?> fullTasks() {
        if (active != null) {
            active.publishDebit();
        }
        return full;
    }

    /** Runs the reader against the full map, then restores the active view. */
    public void withFullTasks(Runnable reader) {
        var attempt = active;
        // With no active attempt, or when the full map is already installed, the reader runs as
        // is.
        if (attempt == null || job.valdedex$getTasks() == full) {
            reader.run();
            return;
        }
        job.valdedex$setTasks(fullTasks());
        try {
            reader.run();
        } finally {
            // The projected view comes back only if the reader did not close or replace this
            // attempt.
            if (active == attempt) {
                job.valdedex$setTasks(projected);
            }
        }
    }

    public final class Attempt implements AutoCloseable {
        private final IPatternDetails pattern;
        private final AEKey definition;
        private final ExecutingCraftingTaskProgressAccessor progress;
        private final long total;
        private final long quota;
        /**
         * Crafts already written to the real progress.
         */
        private long published;
        /**
         * Once set, every later used() call fails.
         */
        private long invalidBalance;

        private Attempt(
                IPatternDetails pattern,
                AEKey definition,
                ExecutingCraftingTaskProgressAccessor progress,
                long total,
                long quota) {
            this.pattern = pattern;
            this.definition = definition;
            this.progress = progress;
            this.total = total;
            this.quota = quota;
        }

        public long quota() {
            return quota;
        }

        /**
         * After close() this returns the published amount. While active, a missing projected entry
         * with a nonzero quota means the executor consumed it all. A remaining count of 2 against
         * a quota of 5 gives 3 used, and a count outside 0 to quota fails.
         */
        public long used() {
            if (invalidBalance != 0) {
                throw invalidDebit();
            }
            if (active != this) {
                return published;
            }
            var entry = projected.get(pattern);
            if (entry == null && quota == 0) {
                return 0;
            }
            long left = (entry == null ? detached : entry).valdedex$getValue();
            if (left < 0 || left > quota) {
                invalidBalance = left;
                throw invalidDebit();
            }
            return entry == null ? quota : quota - left;
        }

        private IllegalStateException invalidDebit() {
            return new IllegalStateException("Native crafting executor left "
                    + invalidBalance
                    + " crafts for an exposed quota of "
                    + quota
                    + "; refusing to reconcile the invalid debit");
        }

        private void publishDebit() {
            long used = used();
            if (used == published) {
                return;
            }
            // For example, a total of 8 with 3 used leaves 5 on the real progress.
            long left = total - used;
            progress.valdedex$setValue(left);
            if (left == 0) {
                full.remove(pattern);
            } else if (published == total) {
                full.put(pattern, progress);
            }
            published = used;
        }

        @Override
        public void close() {
            if (active != this) {
                return;
            }
            try {
                publishDebit();
                // A fully consumed task also leaves the candidate indexes.
                if (published > 0 && published == total) {
                    forget(pattern, definition);
                }
            } finally {
                // The full map is restored and the projection cleared even when publishing throws.
                job.valdedex$setTasks(full);
                active = null;
                projected.clear();
            }
        }
    }
}
