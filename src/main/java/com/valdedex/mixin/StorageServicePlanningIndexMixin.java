package com.valdedex.mixin;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.me.service.StorageService;

import com.valdedex.storage.PlanningInventoryIndex;

import java.util.HashSet;
import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Keeps a planning index of the network stock on AE2's storage service. Each planning read brings
 * the index up to date with the cached stock, so only changed buckets are copied.
 */
@Mixin(value = StorageService.class, remap = false)
public abstract class StorageServicePlanningIndexMixin implements PlanningInventoryIndex.Source {
    @Unique private PlanningInventoryIndex aelis$index;
    /** The keys the index holds, so keys gone from the stock can be removed. */
    @Unique private Set<AEKey> aelis$indexed;

    @Override
    public synchronized PlanningInventoryIndex.Snapshot aelis$planningSnapshot(KeyCounter cached) {
        if (aelis$index == null) {
            aelis$index = new PlanningInventoryIndex(cached);
        } else {
            for (var key : aelis$indexed) {
                if (cached.get(key) <= 0L) aelis$index.update(key, 0L);
            }
            for (var entry : cached) aelis$index.update(entry.getKey(), entry.getLongValue());
        }
        aelis$indexed = new HashSet<>(cached.keySet());
        return aelis$index.snapshot();
    }
}
