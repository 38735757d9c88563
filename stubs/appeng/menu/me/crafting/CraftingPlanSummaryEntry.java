// Stand-in for AE2's CraftingPlanSummaryEntry: one row of a crafting preview.
package appeng.menu.me.crafting;

import appeng.api.stacks.AEKey;

public record CraftingPlanSummaryEntry(AEKey what, long missingAmount, long storedAmount, long craftAmount)
        implements Comparable<CraftingPlanSummaryEntry> {
    @Override
    public int compareTo(CraftingPlanSummaryEntry other) {
        return what.toString().compareTo(other.what.toString());
    }

    public AEKey getWhat() {
        return what;
    }

    public long getMissingAmount() {
        return missingAmount;
    }

    public long getStoredAmount() {
        return storedAmount;
    }

    public long getCraftAmount() {
        return craftAmount;
    }
}
