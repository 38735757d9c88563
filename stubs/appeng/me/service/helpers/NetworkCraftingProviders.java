// Stand-in for AE2's NetworkCraftingProviders: the patterns a grid's providers offer, by output key.
package appeng.me.service.helpers;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NetworkCraftingProviders {
    private final Map<IGridNode, ProviderState> craftingProviders = new LinkedHashMap<>();
    private final List<ProviderState> globalProviders = new ArrayList<>();
    private final Map<AEKey, PatternsForKey> craftableItems = new HashMap<>();

    public void addProvider(IGridNode node, ICraftingProvider provider) {
        var state = new ProviderState(provider);
        craftingProviders.put(node, state);
        state.mount(this);
    }

    public void removeProvider(IGridNode node) {
        var state = craftingProviders.remove(node);
        if (state != null) state.unmount(this);
    }

    public void addGlobalProvider(ICraftingProvider provider) {
        var state = new ProviderState(provider);
        globalProviders.add(state);
        state.mount(this);
    }

    public Collection<IPatternDetails> getCraftingFor(AEKey whatToCraft) {
        var patterns = craftableItems.get(whatToCraft);
        return patterns == null ? List.of() : patterns.getSortedPatterns();
    }

    public Iterable<ICraftingProvider> getProviders(IPatternDetails pattern) {
        var result = new ArrayList<ICraftingProvider>();
        for (var output : pattern.getOutputs()) {
            var patterns = craftableItems.get(output.what());
            if (patterns != null && patterns.providers.containsKey(pattern))
                for (var provider : patterns.providers.get(pattern))
                    if (!result.contains(provider)) result.add(provider);
        }
        return result;
    }

    private static class ProviderState {
        private final ICraftingProvider provider;
        private final List<IPatternDetails> patterns = new ArrayList<>();

        ProviderState(ICraftingProvider provider) {
            this.provider = provider;
        }

        void mount(NetworkCraftingProviders owner) {
            patterns.addAll(provider.getAvailablePatterns());
            for (var pattern : patterns)
                for (GenericStack output : pattern.getOutputs())
                    owner.craftableItems.computeIfAbsent(output.what(), key -> new PatternsForKey()).add(pattern, provider);
        }

        void unmount(NetworkCraftingProviders owner) {
            for (var pattern : patterns)
                for (GenericStack output : pattern.getOutputs()) {
                    var forKey = owner.craftableItems.get(output.what());
                    if (forKey != null && forKey.remove(pattern, provider)) owner.craftableItems.remove(output.what());
                }
            patterns.clear();
        }
    }

    private static class PatternsForKey {
        private final Map<IPatternDetails, List<ICraftingProvider>> providers = new LinkedHashMap<>();
        private final List<IPatternDetails> sortedPatterns = new ArrayList<>();
        // Provider priorities may change at any time, so the order is rebuilt on every lookup.
        private boolean needsSorting = true;

        void add(IPatternDetails pattern, ICraftingProvider provider) {
            providers.computeIfAbsent(pattern, key -> new ArrayList<>()).add(provider);
            needsSorting = true;
        }

        boolean remove(IPatternDetails pattern, ICraftingProvider provider) {
            var list = providers.get(pattern);
            if (list != null && list.remove(provider) && list.isEmpty()) providers.remove(pattern);
            needsSorting = true;
            return providers.isEmpty();
        }

        private int priority(IPatternDetails pattern) {
            int best = Integer.MIN_VALUE;
            for (var provider : providers.get(pattern)) best = Math.max(best, provider.getPatternPriority());
            return best;
        }

        void sortPatterns() {
            sortedPatterns.clear();
            sortedPatterns.addAll(providers.keySet());
            sortedPatterns.sort(Comparator.comparingInt(this::priority).reversed());
        }

        List<IPatternDetails> getSortedPatterns() {
            if (needsSorting) sortPatterns();
            return List.copyOf(sortedPatterns);
        }
    }
}
