package com.valdedex.mixin;

import appeng.api.stacks.AEKey;
import appeng.crafting.inv.NetworkCraftingSimulationState;

import com.valdedex.storage.InfinitePlanningInventory;

import java.util.HashSet;
import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Holds the keys the network simulation layer treats as infinite during one calculation. */
@Mixin(value = NetworkCraftingSimulationState.class, remap = false)
public abstract class NetworkCraftingSimulationStateInfiniteKeysMixin implements InfinitePlanningInventory {
    @Unique private Set<AEKey> valdedex$infinite;

    @Override
    public Set<AEKey> valdedex$infiniteKeys() {
        // Created on first use, so it is there even when read during the constructor.
        if (valdedex$infinite == null) valdedex$infinite = new HashSet<>();
        return valdedex$infinite;
    }
}
