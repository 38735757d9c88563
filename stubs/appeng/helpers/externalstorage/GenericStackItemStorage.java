// Stand-in for AE2's GenericStackItemStorage: exposes the item slots of a generic inventory as an IItemHandler.
package appeng.helpers.externalstorage;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class GenericStackItemStorage implements IItemHandler {
    private final GenericInternalInventory inv;

    public GenericStackItemStorage(GenericInternalInventory inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getKey(slot) instanceof AEItemKey key ? key.toStack((int) Math.min(Integer.MAX_VALUE, inv.getAmount(slot)))
                : ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        var key = AEItemKey.of(stack);
        if (key == null) return stack;
        int inserted = (int) inv.insert(slot, key, stack.getCount(), Actionable.ofSimulate(simulate));
        return stack.copyWithCount(stack.getCount() - inserted);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (!(inv.getKey(slot) instanceof AEItemKey key)) return ItemStack.EMPTY;
        return key.toStack((int) inv.extract(slot, key, amount, Actionable.ofSimulate(simulate)));
    }

    @Override
    public int getSlotLimit(int slot) {
        // Fixed at Integer.MAX_VALUE in this stub, whatever capacity the inventory has; AE2
        // derives this limit from the wrapped inventory's item capacity.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        var key = AEItemKey.of(stack);
        return key != null && inv.isAllowedIn(slot, key);
    }
}
