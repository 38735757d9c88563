package com.valdedex.storage;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.crafting.inv.ChildCraftingSimulationState;
import appeng.crafting.inv.CraftingSimulationState;

import com.valdedex.Config;
import com.valdedex.mixin.ChildCraftingSimulationStateAccessor;

import java.util.ArrayList;
import java.util.Set;

/**
 * Infinite sources (a cell reporting Long.MAX_VALUE) during planning. A stock of exactly
 * Long.MAX_VALUE is a sentinel: it is infinite only when the network still offers the full amount,
 * otherwise it is a saturated sum and is replaced by what the network really offers.
 */
public final class InfiniteStorageSupport {
    private InfiniteStorageSupport() {}

    public static void capturePlanningSnapshot(KeyCounter list, MEStorage inventory, IActionSource source,
            Set<AEKey> infiniteKeys) {
        if (!Config.ENABLE_INFINITE_STORAGE_LIMIT_BYPASS.get()) return;
        var sentinels = new ArrayList<AEKey>();
        for (var entry : list) {
            if (entry.getLongValue() == Long.MAX_VALUE) sentinels.add(entry.getKey());
        }
        for (var key : sentinels) {
            long offered = inventory.extract(key, Long.MAX_VALUE, Actionable.SIMULATE, source);
            if (offered == Long.MAX_VALUE) infiniteKeys.add(key);
            else list.set(key, offered);
        }
    }

    /** Whether the network state under this (possibly nested) simulation state marks key infinite. */
    public static boolean isInfinite(CraftingSimulationState state, AEKey key) {
        var current = state;
        while (current instanceof ChildCraftingSimulationState child) {
            current = ((ChildCraftingSimulationStateAccessor) child).valdedex$getParent();
        }
        return current instanceof InfinitePlanningInventory inventory
                && inventory.valdedex$infiniteKeys().contains(key);
    }
}
