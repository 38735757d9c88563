package com.valdedex.storage;

import appeng.api.config.FuzzyMode;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A variant index split into hash buckets. Only the buckets touched by changes are copied
 * before they are written.
 */
public final class PlanningInventoryIndex {
    /**
     * Must stay a power of two, because bucket() masks with BUCKET_COUNT - 1 instead of taking a
     * remainder.
     */
    private static final int BUCKET_COUNT = 64;

    /** The mutable buckets; a bucket shared with the published snapshot is copied before it is written. */
    private final KeyCounter[] buckets = new KeyCounter[BUCKET_COUNT];
    /**
     * Keys whose stored amount is exactly Long.MAX_VALUE.
     */
    private final Set<AEKey> sentinels = new HashSet<>();
    /** The last published snapshot. Its buckets are copied lazily on write. */
    private Snapshot published;
    /** True from the first change after the last publish until the next publish. */
    private boolean changed;

    /**
     * Goes through update(), so entries with zero or negative amounts are never stored.
     */
    public PlanningInventoryIndex(KeyCounter cached) {
        for (var entry : cached) {
            update(entry.getKey(), entry.getLongValue());
        }
    }

    private static int bucket(AEKey key) {
        // All keys with the same primary key share one bucket, so variants() only has to search
        // that bucket.
        return System.identityHashCode(key.getPrimaryKey()) & (BUCKET_COUNT - 1);
    }

    public void update(AEKey key, long amount) {
        int index = bucket(key);
        KeyCounter values = buckets[index];
        long before = values == null ? 0L : values.get(key);
        // Zero and negative amounts mean absent, and an absent key reads as 0, so removing a
        // missing key is a no-op and does not mark a change.
        if (before == Math.max(0L, amount)) {
            return;
        }
        // A null bucket gets a fresh counter, and so does a bucket the published snapshot still
        // shares, so the snapshot is never written through.
        if (values == null || published != null && published.buckets[index] == values) {
            // Copy before the first mutation after a publish.
            var writable = new KeyCounter();
            if (values != null) {
                writable.addAll(values);
            }
            buckets[index] = writable;
            values = writable;
        }
        if (amount > 0L) {
            values.set(key, amount);
        } else {
            values.remove(key);
        }
        // Only the exact maximum counts as a sentinel. Any other amount drops a key that was one.
        if (amount == Long.MAX_VALUE) {
            sentinels.add(key);
        } else if (before == Long.MAX_VALUE) {
            sentinels.remove(key);
        }
        changed = true;
    }

    public Snapshot snapshot() {
        if (published == null || changed) {
            published = new Snapshot(
                    buckets.clone(),
                    Set.copyOf(sentinels)
            );
            changed = false;
        }
        return published;
    }

    /** A frozen planning index. The arrays are never mutated. */
    public static final class Snapshot {
        private final KeyCounter[] buckets;
        private final Set<AEKey> sentinels;

        private Snapshot(KeyCounter[] buckets, Set<AEKey> sentinels) {
            this.buckets = buckets;
            this.sentinels = sentinels;
        }

        public long amount(AEKey key) {
            var values = buckets[bucket(key)];
            return values == null ? 0L : values.get(key);
        }

        public Collection<Object2LongMap.Entry<AEKey>> variants(AEKey key) {
            var values = buckets[bucket(key)];
            return values == null
                    ? List.of()
                    : values.findFuzzy(key, FuzzyMode.IGNORE_ALL);
        }

        public Set<AEKey> sentinels() {
            return sentinels;
        }
    }

    /** Provides a planning snapshot for a cached counter. */
    public interface Source {
        @Nullable
        Snapshot aelis$planningSnapshot(KeyCounter cached);
    }
}
