// Stand-in for AdvancedAE's ElapsedTimeTracker: how many items a job still expects, per key type.
package net.pedroksl.advanced_ae.common.logic;

import appeng.api.stacks.AEKeyType;
import java.util.HashMap;
import java.util.Map;

public class ElapsedTimeTracker {
    final Map<AEKeyType, Long> maxItems = new HashMap<>();

    void addMaxItems(long itemDiff, AEKeyType type) {
        maxItems.merge(type, itemDiff, Long::sum);
    }

    public long getMaxItems(AEKeyType type) {
        return maxItems.getOrDefault(type, 0L);
    }
}
