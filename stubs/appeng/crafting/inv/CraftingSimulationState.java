// Stand-in for AE2's CraftingSimulationState: a layer over a parent stock that records what a plan takes, emits and crafts.
package appeng.crafting.inv;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CraftingSimulationState implements ICraftingInventory {
    private final KeyCounter modifiableCache = new KeyCounter();
    private final KeyCounter requiredExtract = new KeyCounter();
    private final KeyCounter emittedItems = new KeyCounter();
    private final Map<IPatternDetails, Long> crafts = new LinkedHashMap<>();
    private double bytes;

    protected abstract long simulateExtractParent(AEKey what, long amount);

    protected abstract Iterable<AEKey> findFuzzyParent(AEKey input);

    private long available(AEKey what) {
        if (!modifiableCache.keySet().contains(what)) modifiableCache.set(what, simulateExtractParent(what, Long.MAX_VALUE));
        return modifiableCache.get(what);
    }

    @Override
    public void insert(AEKey what, long amount, Actionable mode) {
        if (mode == Actionable.MODULATE && amount > 0) modifiableCache.set(what, available(what) + amount);
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode) {
        long available = available(what);
        long taken = Math.min(amount, available);
        if (mode == Actionable.MODULATE && taken > 0) {
            long local = available - (simulateExtractParent(what, Long.MAX_VALUE) - requiredExtract.get(what));
            modifiableCache.set(what, available - taken);
            if (taken > local) requiredExtract.add(what, taken - Math.max(0, local));
        }
        return taken;
    }

    @Override
    public Collection<AEKey> findFuzzyTemplates(AEKey input) {
        var result = new ArrayList<AEKey>();
        for (var key : findFuzzyParent(input)) result.add(key);
        for (var key : modifiableCache.keySet())
            if (!result.contains(key) && modifiableCache.get(key) > 0 && input.fuzzyEquals(key, appeng.api.config.FuzzyMode.IGNORE_ALL)) result.add(key);
        return result;
    }

    public void emitItems(AEKey what, long amount) {
        emittedItems.add(what, amount);
    }

    public void addBytes(double amount) {
        bytes += amount;
    }

    public void addStackBytes(AEKey what, long amount, long multiplier) {
        bytes += (double) amount * multiplier / Math.max(1, what.getAmountPerByte());
    }

    public void addCrafting(IPatternDetails details, long crafts) {
        this.crafts.merge(details, crafts, Long::sum);
    }

    public void applyDiff(CraftingSimulationState parent) {
        for (var entry : requiredExtract) parent.extract(entry.getKey(), entry.getLongValue(), Actionable.MODULATE);
        for (var entry : modifiableCache) {
            // The parent no longer holds what this layer took: the rest here was inserted here.
            long local = entry.getLongValue() - simulateExtractParent(entry.getKey(), Long.MAX_VALUE);
            if (local > 0) parent.insert(entry.getKey(), local, Actionable.MODULATE);
        }
        for (var entry : emittedItems) parent.emitItems(entry.getKey(), entry.getLongValue());
        crafts.forEach(parent::addCrafting);
        parent.addBytes(bytes);
    }

    public KeyCounter getRequiredExtract() {
        return requiredExtract;
    }

    public KeyCounter getEmittedItems() {
        return emittedItems;
    }

    public Map<IPatternDetails, Long> getCrafts() {
        return crafts;
    }

    public double getBytes() {
        return bytes;
    }
}
