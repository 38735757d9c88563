/*
 * Keeps one calculation's phase, engine and work counters in volatile fields, so a thread reading
 * them sees the latest value written by the calculation thread. snapshot packs these fields into a
 * reading. Elapsed time runs from when the handle is constructed and stops at the first terminal
 * phase.
 */
package com.github.valdedex.integration.ae2;

/**
 * The progress of one submitted crafting calculation, handed from the submitting menu to the
 * calculation through CraftingSubmissionScope.
 */
public final class CraftingCalculationProgressHandle {
    private final long started = System.currentTimeMillis();
    private volatile CraftingCalculationProgressSnapshot.Phase phase = CraftingCalculationProgressSnapshot.Phase.QUEUED;
    private volatile AelisCalculationPath path = AelisCalculationPath.AE2;
    /**
     * Only total starts at -1 (unknown); steps, nodes and completed start at 0.
     */
    private volatile long steps, nodes, completed, total = -1;
    private volatile long ended = -1;

    public void phase(CraftingCalculationProgressSnapshot.Phase next) {
        phase = next;
        // ended is set once, at the first terminal phase, so a later phase change never moves the
        // end time.
        if (next.terminal() && ended < 0) ended = System.currentTimeMillis();
    }

    public void path(AelisCalculationPath next) {
        path = next;
    }

    /** Work done so far; a total below zero is unknown. */
    public void counts(long processedSteps, long discoveredNodes, long completedUnits, long totalUnits) {
        steps = processedSteps;
        nodes = discoveredNodes;
        completed = completedUnits;
        total = totalUnits;
    }

    public CraftingCalculationProgressSnapshot.Phase phase() {
        return phase;
    }

    public CraftingCalculationProgressSnapshot snapshot(long generation) {
        // Example: started at 1000 and ended at 4500 gives 3500 ms however late this is called;
        // while running, the current clock is used.
        long now = ended < 0 ? System.currentTimeMillis() : ended;
        return new CraftingCalculationProgressSnapshot(generation, phase, path, now - started, steps, nodes, completed, total);
    }
}
