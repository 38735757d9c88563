// Stand-in for AE2's NetworkCraftingSimulationState: the bottom simulation layer over a copy of the network stock.
package appeng.crafting.inv;

import appeng.api.config.FuzzyMode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import java.util.ArrayList;

public class NetworkCraftingSimulationState extends CraftingSimulationState {
    private final KeyCounter list = new KeyCounter();

    public NetworkCraftingSimulationState(IStorageService storage, IActionSource actionSource) {
        for (var entry : storage.getCachedInventory()) list.add(entry.getKey(), entry.getLongValue());
    }

    @Override
    protected long simulateExtractParent(AEKey what, long amount) {
        return Math.min(amount, Math.max(0, list.get(what)));
    }

    @Override
    protected Iterable<AEKey> findFuzzyParent(AEKey input) {
        var keys = new ArrayList<AEKey>();
        for (var entry : list.findFuzzy(input, FuzzyMode.IGNORE_ALL)) keys.add(entry.getKey());
        return keys;
    }
}
