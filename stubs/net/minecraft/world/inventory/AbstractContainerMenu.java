// Stand-in for Minecraft's AbstractContainerMenu: id, type, slots, button clicks and the carried stack.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /**
     * Only PICKUP, QUICK_MOVE and THROW on a slot are handled; SWAP, CLONE, QUICK_CRAFT,
     * PICKUP_ALL and clicks outside the slots do nothing here.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE && slotId >= 0) {
            // Called once; Minecraft repeats quickMoveStack while it keeps moving the same item.
            quickMoveStack(player, slotId);
        } else if (clickType == ClickType.PICKUP && slotId >= 0) {
            var slot = getSlot(slotId);
            var inSlot = slot.getItem();
            if (carried.isEmpty()) {
                if (slot.mayPickup(player)) carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
            } else if (slot.mayPlace(carried)) {
                if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int move = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount());
                    if (move > 0) slot.set(carried.copyWithCount(inSlot.getCount() + move));
                    carried.shrink(Math.max(0, move));
                } else if (slot.mayPickup(player)) {
                    slot.set(carried);
                    carried = inSlot;
                }
            }
        } else if (clickType == ClickType.THROW && slotId >= 0 && carried.isEmpty()) {
            var slot = getSlot(slotId);
            if (slot.mayPickup(player)) player.drop(slot.remove(button == 0 ? 1 : slot.getItem().getCount()), true);
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                var slot = slots.get(reverse ? end - 1 - n : start + n);
                var there = slot.getItem();
                if (pass == 0 ? there.isEmpty() || !ItemStack.isSameItemSameComponents(there, stack) : !there.isEmpty() || !slot.mayPlace(stack)) {
                    continue;
                }
                int move = Math.min(stack.getCount(), slot.getMaxStackSize(stack) - there.getCount());
                if (move > 0) {
                    slot.set(stack.copyWithCount(there.getCount() + move));
                    stack.shrink(move);
                    moved = true;
                }
            }
        }
        return moved;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    /**
     * Does nothing here; Minecraft sends changed slots to listeners.
     */
    public void broadcastChanges() {
    }

    public void removed(Player player) {
    }
}
