/*
 * Static helpers for clamping transfer results and for moving a key into a generic internal
 * inventory slot by slot. bounded clamps every amount a callee reports to what was asked, and
 * insertionLimit gives the per-slot room, skipping slots that hold another key. deliver draws from
 * a BusTransferBuffer, so a refused or failed insert leaves the rest staged there.
 */
package com.valdedex.devices.bus;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.parts.automation.IOBusPart;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;

final class BusTransfer {
    private BusTransfer() {
    }

    /**
     * Builds a capability cache for the block the bus faces, queried from the side that faces the
     * bus.
     */
    static <T> BlockCapabilityCache<T, Direction> adjacentCapability(
            IOBusPart bus, BlockCapability<T, Direction> capability) {
        Direction side = bus.getSide();
        var position = bus.getBlockEntity().getBlockPos().relative(side);
        return BlockCapabilityCache.create(capability, (ServerLevel) bus.getLevel(), position, side.getOpposite());
    }

    /**
     * Clamps a reported amount into 0..requested: -3 of 10 gives 0 and 15 of 10 gives 10.
     */
    static long bounded(long result, long requested) {
        return Math.min(Math.max(0L, result), requested);
    }

    static long insert(MEStorage inventory, AEKey what, long amount, Actionable mode, IActionSource source) {
        return amount > 0 ? bounded(inventory.insert(what, amount, mode, source), amount) : 0;
    }

    /**
     * Fills slots in index order; 100 offered to slots with room for 40 and 80 puts 40 in the
     * first and 60 in the second.
     */
    static long insert(GenericInternalInventory inventory, AEKey what, long amount, Actionable mode) {
        if (amount <= 0 || !inventory.canInsert()) {
            return 0;
        }

        long remaining = amount;
        for (int slot = 0, slots = inventory.size(); slot < slots && remaining > 0; slot++) {
            remaining -= insert(inventory, slot, what, remaining, mode);
        }
        return amount - remaining;
    }

    static long insert(GenericInternalInventory inventory, int slot, AEKey what, long amount, Actionable mode) {
        long request = insertionLimit(inventory, slot, what, amount);
        return request > 0 ? bounded(inventory.insert(slot, what, request, mode), request) : 0;
    }

    /**
     * A preferredSlot below zero means none. Otherwise that slot is tried first, then the other
     * slots while the buffer still has stock.
     */
    static long deliver(GenericInternalInventory inventory, BusTransferBuffer buffer, AEKey what, long amount,
            int preferredSlot) {
        long remaining = amount;
        if (preferredSlot >= 0) {
            remaining -= deliverToSlot(inventory, buffer, preferredSlot, what, remaining);
        }
        for (int slot = 0, slots = inventory.size(); slot < slots && remaining > 0 && buffer.available() > 0; slot++) {
            if (slot != preferredSlot) {
                remaining -= deliverToSlot(inventory, buffer, slot, what, remaining);
            }
        }
        return amount - remaining;
    }

    private static long deliverToSlot(GenericInternalInventory inventory, BusTransferBuffer buffer, int slot,
            AEKey what, long amount) {
        long request = insertionLimit(inventory, slot, what, Math.min(amount, buffer.available()));
        return buffer.deliver(request, count -> inventory.insert(slot, what, count, Actionable.MODULATE));
    }

    /**
     * Room is the key's max amount minus the current amount, with a negative current counted as
     * zero. With max 64, current 50 and 20 asked, the result is 14.
     */
    private static long insertionLimit(GenericInternalInventory inventory, int slot, AEKey what, long amount) {
        if (amount <= 0 || !inventory.canInsert()) {
            return 0;
        }
        AEKey currentKey = inventory.getKey(slot);
        if (currentKey != null && !currentKey.equals(what)) {
            return 0;
        }
        long current = Math.max(0L, inventory.getAmount(slot));
        long capacity = inventory.getMaxAmount(what);
        return current < capacity ? Math.min(amount, capacity - current) : 0;
    }
}
