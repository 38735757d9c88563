// Stand-in for AE2's CraftingPlanSummary: the crafting preview of a plan, one row per key.
package appeng.menu.me.crafting;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class CraftingPlanSummary {
    private final long usedBytes;
    private final boolean simulation;
    private final List<CraftingPlanSummaryEntry> entries;

    public CraftingPlanSummary(long usedBytes, boolean simulation, List<CraftingPlanSummaryEntry> entries) {
        this.usedBytes = usedBytes;
        this.simulation = simulation;
        this.entries = entries;
    }

    public long getUsedBytes() {
        return usedBytes;
    }

    public boolean isSimulation() {
        return simulation;
    }

    public List<CraftingPlanSummaryEntry> getEntries() {
        return entries;
    }

    public static CraftingPlanSummary fromJob(IGrid grid, IActionSource actionSource, ICraftingPlan job) {
        var rows = new LinkedHashMap<AEKey, long[]>();
        for (var used : job.usedItems()) rows.computeIfAbsent(used.getKey(), k -> new long[3])[1] += used.getLongValue();
        for (var missing : job.missingItems()) rows.computeIfAbsent(missing.getKey(), k -> new long[3])[0] += missing.getLongValue();
        for (var emitted : job.emittedItems()) rows.computeIfAbsent(emitted.getKey(), k -> new long[3])[2] += emitted.getLongValue();
        for (var pattern : job.patternTimes().entrySet())
            for (var output : pattern.getKey().getOutputs())
                rows.computeIfAbsent(output.what(), k -> new long[3])[2] += output.amount() * pattern.getValue();
        var entries = new ArrayList<CraftingPlanSummaryEntry>();
        rows.forEach((key, row) -> entries.add(new CraftingPlanSummaryEntry(key, row[0], row[1], row[2])));
        Collections.sort(entries);
        return new CraftingPlanSummary(job.bytes(), job.simulation(), entries);
    }
}
