/*
 * Menu for the enhanced interface. It mirrors the host's transfer settings, activity and
 * automation output faces into synced fields on each server broadcast. Client edits are applied
 * locally and sent as an editTransfer action, which the server applies to the host. Clicks on
 * storage slots holding more of an item than one stack are handled here, moving at most a stack at
 * a time through the storage inventory.
 */
package com.valdedex.devices.interfaceblock;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.InterfaceLogicHost;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.InterfaceMenu;
import appeng.menu.implementations.MenuTypeBuilder;

import com.valdedex.ValdeDex;
import com.valdedex.devices.TransferHost;
import com.valdedex.devices.TransferMenu;
import com.valdedex.devices.TransferSettings;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

// This menu supports handling items above vanilla sizes
public final class EnhancedInterfaceMenu extends InterfaceMenu implements TransferMenu {
    /**
     * Registered elsewhere under the enhanced_interface id, since only an unregistered type is
     * built here.
     */
    public static final MenuType<EnhancedInterfaceMenu> TYPE =
            MenuTypeBuilder.create(EnhancedInterfaceMenu::new, EnhancedInterfaceBlockEntity.class)
            .buildUnregistered(ValdeDex.id("enhanced_interface"));

    private EnhancedInterfaceMenu(MenuType<EnhancedInterfaceMenu> type, int id, Inventory playerInv, EnhancedInterfaceBlockEntity host) {
        super(type, id, playerInv, host);
        // Seeds the synced fields from the host so the first broadcast starts from current values.
        this.transferValues = host.transferSettings();
        this.activity = host.activeTransfers();
        registerClientAction("editTransfer", TransferSettings.Edit.class, this::editTransfer);
    }

    @GuiSync(120) public TransferSettings transferValues = TransferSettings.DEFAULT;
    @GuiSync(121) public int activity;
    @GuiSync(122) public int outputFaces;

    @Override
    public TransferSettings transferValues() {
        return transferValues;
    }

    @Override
    public TransferSettings.Kind kind() {
        return ((TransferHost) getHost()).transferKind();
    }

    @Override
    public int activity() {
        return activity;
    }

    @Override
    public void editTransfer(TransferSettings.Edit edit) {
        // The client updates its copy and forwards the edit; the server recomputes from the host's
        // settings and stores them only if they changed and the player may still use the menu.
        if (isClientSide()) {
            transferValues = transferValues.with(edit, kind());
            sendClientAction("editTransfer", edit);
        }
        else if (stillValid(getPlayer())) {
            var host = (TransferHost) getHost();
            var next = host.transferSettings().with(edit, kind());
            if (!next.equals(host.transferSettings())) {
                host.setTransferSettings(next);
            }
        }
    }

    @Override
    public void broadcastChanges() {
        // Refreshes the synced fields from the host before super sends changes.
        if (isServerSide()) {
            var host = (EnhancedInterfaceBlockEntity) getHost();
            this.transferValues = host.transferSettings();
            this.activity = host.activeTransfers();
            this.outputFaces = host.getInterfaceLogic().automation.outputFaces();
        }
        super.broadcastChanges();
    }

    // Allow amounts above vanilla sizes in slots
    @Override
    public void openSetAmountMenu(int configSlot) {
        // On the server, a config slot that is in range and non-empty opens the stock menu, which
        // allows amounts above vanilla sizes.
        if (isClientSide()) {
            super.openSetAmountMenu(configSlot);
        } else {
            var config = ((InterfaceLogicHost) getHost()).getConfig();
            if (stillValid(getPlayer()) && configSlot >= 0 && configSlot < config.size()) {
                var configuredItem = config.getStack(configSlot);
                if (configuredItem != null) {
                    EnhancedInterfaceStockMenu.open((ServerPlayer) getPlayer(), getLocator(), configSlot, configuredItem);
                }
            }
        }
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only storage slots holding an oversized item get custom handling; every other slot uses
        // the default.
        var item = oversizedItem(slotId);
        if (item == null) {
            super.clicked(slotId, button, clickType, player);
            return;
        }

        switch (clickType) {
            case CLONE -> {
                //unsupported
            }
            case PICKUP -> {
                if (!isClientSide() && (button == 0 || button == 1)) {
                    var inv = ((InterfaceLogicHost) getHost()).getStorage();
                    int slot = getSlot(slotId).getSlotIndex();
                    var carried = getCarried();
                    if (carried.isEmpty()) {
                        // Left click takes up to a full stack; right click takes half, rounded up:
                        // 32 for a 64-stack item, 1 for an unstackable one.
                        int max = button == 0 ? item.getMaxStackSize() : (item.getMaxStackSize() + 1) / 2;
                        int removed = (int) inv.extract(slot, item, max, Actionable.MODULATE);
                        setCarried(item.toStack(removed));
                    }
                    else if (item.matches(carried)) {
                        // Left click puts in the whole carried stack, right click one item; only
                        // what the slot accepted leaves the carried stack.
                        int max = button == 0 ? carried.getCount() : 1;
                        int added = (int) inv.insert(slot, item, max, Actionable.MODULATE);
                        carried.shrink(added);
                    }
                }
            }
            case QUICK_MOVE -> {
                quickMoveStack(player, slotId);
            }
            case THROW -> {
                if (!isClientSide() && getCarried().isEmpty()) {
                    // Button 0 drops one item, any other button a full stack.
                    int max = button == 0 ? 1 : item.getMaxStackSize();
                    var inv = ((InterfaceLogicHost) getHost()).getStorage();
                    int removed = (int) inv.extract(getSlot(slotId).getSlotIndex(), item, max, Actionable.MODULATE);
                    player.drop(item.toStack(removed), true);
                }
            }
            default -> super.clicked(slotId, button, clickType, player);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotId) {
        var item = oversizedItem(slotId);
        if (item == null) {
            return super.quickMoveStack(player, slotId);
        }
        if (!isClientSide()) {
            // Moves a full-size copy into the hotbar and inventory range, filling from the end,
            // then extracts only what left the copy, max minus what remains in it.
            int max = item.getMaxStackSize();
            var stack = item.toStack(max);
            int firstHotbar = getSlots(SlotSemantics.PLAYER_HOTBAR).getFirst().index;
            int endInventory = getSlots(SlotSemantics.PLAYER_INVENTORY).getLast().index + 1;
            if (moveItemStackTo(stack, firstHotbar, endInventory, true)) {
                var inv = ((InterfaceLogicHost) getHost()).getStorage();
                inv.extract(getSlot(slotId).getSlotIndex(), item, max - stack.getCount(), Actionable.MODULATE);
            }
        }
        return ItemStack.EMPTY;
    }

    @Nullable
    private AEItemKey oversizedItem(int slotId) {
        // Returns a key only for a storage slot holding an item above its max stack size, such as
        // 100 of a 64-stack item; non-item keys and normal amounts give null.
        if (slotId < 0 || slotId >= slots.size()) {
            return null;
        }
        var slot = getSlot(slotId);
        if (getSlotSemantic(slot) != SlotSemantics.STORAGE) {
            return null;
        }
        var inv = ((InterfaceLogicHost) getHost()).getStorage();
        var superStack = inv.getStack(slot.getSlotIndex());
        if (superStack == null || !(superStack.what() instanceof AEItemKey itemKey) || superStack.amount() <= itemKey.getMaxStackSize()) {
            return null;
        }
        return itemKey;
    }
}
