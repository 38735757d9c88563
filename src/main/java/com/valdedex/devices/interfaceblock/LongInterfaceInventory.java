/*
 * Implements an 18-slot config inventory that accepts every registered key type and stores long
 * amounts per slot, capped by a configurable limit. slotLimit supplies that cap to getCapacity, to
 * insert and to the stock menu. Every write, including insert and the cleanup in readFromTag, goes
 * through setStack, which calls onChange only when a slot really changes. createMenuWrapper adapts
 * the inventory for item-slot menus: it unwraps wrapped stacks and limits item extraction to one
 * stack's size.
 */
package com.valdedex.devices.interfaceblock;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.AEKeySlotFilter;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.util.ConfigInventory;
import appeng.util.ConfigMenuInventory;

import com.valdedex.Config;

import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * {@link ConfigInventory} with long per-slot amounts.
 * Per-slot capacity comes from {@link Config#ENHANCED_INTERFACE_SLOT_LIMIT}.
 */
final class LongInterfaceInventory extends ConfigInventory {
    static final int SLOTS = 18;

    LongInterfaceInventory(GenericStackInv.Mode mode, @Nullable AEKeySlotFilter filter, Runnable onChange) {
        super(AEKeyTypes.getAll(), filter, mode, SLOTS, onChange, true);
    }

    static long slotLimit() {
        // Falls back to the spec's default when the config spec is not loaded, so callers still
        // get a limit.
        return Config.SPEC.isLoaded()
                ? Config.ENHANCED_INTERFACE_SLOT_LIMIT.getAsLong()
                : Config.ENHANCED_INTERFACE_SLOT_LIMIT.getDefault();
    }

    /**
     * Every key type gets the same cap.
     */
    public long getCapacity(AEKeyType what) {
        return slotLimit();
    }

    @Override
    public void setStack(int slot, @Nullable GenericStack stack) {
        if (stack != null) {
            // An unsupported key type is ignored, and the slot keeps its current stack.
            if (!isSupportedType(stack.what())) {
                return;
            }
            if (stack.amount() <= 0) {
                // A non-positive amount becomes 1 in an empty CONFIG_STACKS slot;
                // otherwise the slot is cleared.
                stack = mode == GenericStackInv.Mode.CONFIG_STACKS && stacks[slot] == null
                        ? new GenericStack(stack.what(), 1) : null;
            }
        }
        // Setting an equal stack again triggers no onChange.
        if (!Objects.equals(stacks[slot], stack)) {
            stacks[slot] = stack;
            onChange();
        }
    }

    @Override
    public long insert(int slot, AEKey what, long amount, Actionable mode) {
        return insert(slot, what, amount, mode, slotLimit());
    }

    /**
     * Takes an explicit limit; the override above passes slotLimit(). With a limit of 1000, a slot
     * holding 900 of the same key and a request of 250, this inserts 100 and the stack becomes
     * 1000.
     */
    long insert(int slot, AEKey what, long amount, Actionable mode, long limit) {
        if (amount <= 0 || !isAllowedIn(slot, what)) {
            return 0;
        }

        GenericStack existing = getStack(slot);
        // A different key already in the slot blocks the insert; it is never replaced.
        if (existing != null && !what.matches(existing)) {
            return 0;
        }

        long currentAmount = GenericStack.getStackSizeOrZero(existing);
        // limit - currentAmount is zero or negative when the slot is full, or when the limit was
        // lowered below the stored amount; the next check then returns 0.
        long insertAmount = Math.min(amount, limit - currentAmount);
        if (insertAmount <= 0) {
            return 0;
        }
        // In SIMULATE mode the same amount is reported but the slot is left untouched.
        if (mode == Actionable.MODULATE) {
            setStack(slot, new GenericStack(what, currentAmount + insertAmount));
        }
        return insertAmount;
    }

    @Override
    public void readFromTag(ListTag tag, HolderLookup.Provider registries) {
        // Drop loaded entries with a non-positive amount.
        beginBatch();
        // endBatch sits in finally, so it runs even if reading the tag throws.
        try {
            super.readFromTag(tag, registries);
            for (int slot = 0; slot < size(); slot++) {
                if (stacks[slot] != null && stacks[slot].amount() <= 0) {
                    setStack(slot, null);
                }
            }
        } finally {
            endBatch();
        }
    }

    // Sums amounts per key, saturating at Long.MAX_VALUE.
    public void getAvailableStacks(KeyCounter out) {
        for (GenericStack stack : stacks) {
            if (stack != null) {
                long current = out.get(stack.what());
                // Checks for overflow before adding. For example, if current is Long.MAX_VALUE - 5
                // and the stack amount is 10, the result is Long.MAX_VALUE.
                out.set(stack.what(),
                        current > Long.MAX_VALUE - stack.amount() ? Long.MAX_VALUE : current + stack.amount());
            }
        }
    }

    public ConfigMenuInventory createMenuWrapper() {
        return new ConfigMenuInventory(this) {
            @Override
            public @Nullable GenericStack convertToSuitableStack(ItemStack stack) {
                GenericStack unwrapped = GenericStack.unwrapItemStack(stack);
                if (unwrapped != null) {
                    // A wrapped stack of an unsupported type is rejected rather than handed to the
                    // parent conversion.
                    return LongInterfaceInventory.this.isSupportedType(unwrapped.what()) ? unwrapped : null;
                }

                return super.convertToSuitableStack(stack);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                if (amount > 0 && LongInterfaceInventory.this.getKey(slot) instanceof AEItemKey what) {
                    // The request is capped at the item's stack size; asking for 64 ender pearls
                    // extracts at most 16.
                    amount = (int) LongInterfaceInventory.this.extract(slot, what,
                            Math.min(amount, what.getMaxStackSize()), Actionable.ofSimulate(simulate));
                    return what.toStack(amount);
                }
                return ItemStack.EMPTY;
            }
        };
    }
}
