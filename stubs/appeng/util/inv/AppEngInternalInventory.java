// Stand-in for AE2's AppEngInternalInventory: a plain item-stack array.
package appeng.util.inv;

import appeng.api.inventories.InternalInventory;
import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class AppEngInternalInventory implements InternalInventory {
    private final ItemStack[] stacks;
    private final int maxStack;
    private final Runnable onChange;

    public AppEngInternalInventory(int size) {
        this(null, size, 64);
    }

    public AppEngInternalInventory(Runnable onChange, int size, int maxStack) {
        this.stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        this.maxStack = maxStack;
        this.onChange = onChange;
    }

    @Override
    public int size() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        stacks[slot] = stack.isEmpty() ? ItemStack.EMPTY : stack;
        if (onChange != null) onChange.run();
    }

    @Override
    public int getSlotLimit(int slot) {
        return maxStack;
    }
}
