// Stand-in for AE2's InternalInventory: slot-based item inventory.
package appeng.api.inventories;

import net.minecraft.world.item.ItemStack;

public interface InternalInventory {
    int size();

    ItemStack getStackInSlot(int slot);

    void setItemDirect(int slot, ItemStack stack);

    default int getSlotLimit(int slot) {
        return 64;
    }

    default boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    default ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        var current = getStackInSlot(slot);
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, stack)) return stack;
        int room = Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - current.getCount();
        int moved = Math.min(room, stack.getCount());
        if (moved <= 0) return stack;
        if (!simulate) setItemDirect(slot, stack.copyWithCount(current.getCount() + moved));
        return stack.copyWithCount(stack.getCount() - moved);
    }

    default ItemStack extractItem(int slot, int amount, boolean simulate) {
        var current = getStackInSlot(slot);
        int taken = Math.min(amount, current.getCount());
        if (taken <= 0) return ItemStack.EMPTY;
        if (!simulate) setItemDirect(slot, current.copyWithCount(current.getCount() - taken));
        return current.copyWithCount(taken);
    }

    default boolean isEmpty() {
        for (int i = 0; i < size(); i++) if (!getStackInSlot(i).isEmpty()) return false;
        return true;
    }
}
