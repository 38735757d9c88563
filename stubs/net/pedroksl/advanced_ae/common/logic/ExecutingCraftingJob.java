// Stand-in for AdvancedAE's ExecutingCraftingJob: a running job's link, tasks left, awaited output and tracker.
package net.pedroksl.advanced_ae.common.logic;

import appeng.api.crafting.IPatternDetails;
import appeng.crafting.CraftingLink;
import appeng.crafting.inv.ListCraftingInventory;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the AdvancedAE class, this stub has no way to save or load a job.
 */
public class ExecutingCraftingJob {
    final CraftingLink link;
    final Map<IPatternDetails, TaskProgress> tasks = new LinkedHashMap<>();
    final ListCraftingInventory waitingFor = new ListCraftingInventory();
    final ElapsedTimeTracker timeTracker = new ElapsedTimeTracker();
    boolean suspended;

    ExecutingCraftingJob(CraftingLink link, Map<IPatternDetails, Long> patternTimes) {
        this.link = link;
        patternTimes.forEach((pattern, times) -> tasks.computeIfAbsent(pattern, p -> new TaskProgress()).value += times);
    }

    static class TaskProgress {
        long value;
    }
}
