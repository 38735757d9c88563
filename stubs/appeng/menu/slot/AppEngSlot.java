// Stand-in for AE2's AppEngSlot: a menu slot over an InternalInventory.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AppEngSlot extends net.minecraft.world.inventory.Slot {
    private final InternalInventory inventory;
    private final int invSlot;

    public AppEngSlot(InternalInventory inv, int invSlot) {
        super(new SimpleContainer(0), invSlot, 0, 0);
        this.inventory = inv;
        this.invSlot = invSlot;
    }

    public InternalInventory getInventory() {
        return inventory;
    }

    @Override
    public int getSlotIndex() {
        return invSlot;
    }

    @Override
    public ItemStack getItem() {
        return inventory.getStackInSlot(invSlot);
    }

    @Override
    public void set(ItemStack stack) {
        inventory.setItemDirect(invSlot, stack);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return inventory.isItemValid(invSlot, stack);
    }

    @Override
    public int getMaxStackSize() {
        return inventory.getSlotLimit(invSlot);
    }

    @Override
    public ItemStack remove(int amount) {
        return inventory.extractItem(invSlot, amount, false);
    }

    /**
     * Always true in this stub; AE2's slot allows pickup only when the slot is enabled and a
     * simulated extraction from it yields a stack.
     */
    @Override
    public boolean mayPickup(Player player) {
        return true;
    }
}
