// Stand-in for AE2's KeyCounter: an insertion-ordered key -> long map with fuzzy lookup.
package appeng.api.stacks;

import appeng.api.config.FuzzyMode;
import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    /**
     * Keys are iterated in first-insertion order here, so iterator, getFirstKey and getFirstEntry
     * follow that order; AE2's KeyCounter groups keys by primary key and promises no such order.
     */
    private final Object2LongLinkedOpenHashMap<AEKey> map = new Object2LongLinkedOpenHashMap<>();

    public Collection<Object2LongMap.Entry<AEKey>> findFuzzy(AEKey filter, FuzzyMode fuzzy) {
        var result = new ArrayList<Object2LongMap.Entry<AEKey>>();
        for (var entry : map.object2LongEntrySet()) {
            if (filter.fuzzyEquals(entry.getKey(), fuzzy)) result.add(entry);
        }
        return result;
    }

    public void removeZeros() {
        map.object2LongEntrySet().removeIf(e -> e.getLongValue() == 0);
    }

    public void addAll(KeyCounter other) {
        for (var e : other) add(e.getKey(), e.getLongValue());
    }

    public void removeAll(KeyCounter other) {
        for (var e : other) remove(e.getKey(), e.getLongValue());
    }

    public void add(AEKey key, long amount) {
        map.addTo(key, amount);
    }

    public void remove(AEKey key, long amount) {
        add(key, -amount);
    }

    public void set(AEKey key, long amount) {
        map.put(key, amount);
    }

    public long get(AEKey key) {
        return map.getLong(key);
    }

    public long remove(AEKey key) {
        return map.removeLong(key);
    }

    public void reset() {
        map.replaceAll((k, v) -> 0L);
    }

    public void clear() {
        map.clear();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }

    public AEKey getFirstKey() {
        return map.isEmpty() ? null : map.firstKey();
    }

    public Object2LongMap.Entry<AEKey> getFirstEntry() {
        return map.isEmpty() ? null : map.object2LongEntrySet().iterator().next();
    }

    public Set<AEKey> keySet() {
        return map.keySet();
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return map.object2LongEntrySet().iterator();
    }
}
