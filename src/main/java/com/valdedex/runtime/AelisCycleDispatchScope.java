package com.valdedex.runtime;

import appeng.crafting.inv.ListCraftingInventory;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * The CPUs whose jobs AEÆlis dispatches in AE2's standard work loop, known by the stock inventory
 * of their crafting logic. Other mods' fast paths defer such jobs to that loop.
 */
public final class AelisCycleDispatchScope {
    /** Weak keys, so a dropped CPU's inventory leaves the scope with it. */
    private static final Set<ListCraftingInventory> STANDARD =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private AelisCycleDispatchScope() {}

    /** Assigns the jobs of the CPU holding this inventory to the standard work loop. */
    public static void assign(ListCraftingInventory inventory) {
        STANDARD.add(inventory);
    }

    /** Whether a running job on the CPU holding this inventory belongs to the standard work loop. */
    public static boolean usesStandardWorkLoop(@Nullable Object job, ListCraftingInventory inventory) {
        return job != null && STANDARD.contains(inventory);
    }
}
