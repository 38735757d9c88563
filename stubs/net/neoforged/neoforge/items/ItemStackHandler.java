// Stand-in for NeoForge's ItemStackHandler: an IItemHandler over a stack array.
package net.neoforged.neoforge.items;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    /**
     * A bad slot index throws ArrayIndexOutOfBoundsException here, whereas NeoForge throws a
     * RuntimeException that names the valid range.
     */
    protected final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        var current = stacks[slot];
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) return stack;
        int moved = Math.min(stack.getCount(), Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - current.getCount());
        if (moved <= 0) return stack;
        if (!simulate) setStackInSlot(slot, stack.copyWithCount(current.getCount() + moved));
        return stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        var current = stacks[slot];
        int taken = Math.min(amount, Math.min(current.getCount(), current.getMaxStackSize()));
        if (taken <= 0) return ItemStack.EMPTY;
        if (!simulate) setStackInSlot(slot, current.copyWithCount(current.getCount() - taken));
        return current.copyWithCount(taken);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    protected void onContentsChanged(int slot) {
    }
}
