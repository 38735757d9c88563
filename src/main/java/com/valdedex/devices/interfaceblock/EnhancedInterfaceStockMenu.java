/*
 * Provides the server and client halves of a sub-menu that edits one config slot's stock amount
 * and its eject-face mask. After the menu opens, open stores the slot index, the expected key, the
 * current amount and a display icon, then pushes them out at once. On the server, broadcastChanges
 * refreshes the limit and the face mask, and the GuiSync fields carry them to the client. Client
 * calls to confirm and setEjectFace are sent as registered client actions. The server checks that
 * the slot still holds the expected key before it writes anything.
 */
package com.valdedex.devices.interfaceblock;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.menu.AEBaseMenu;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;
import appeng.menu.slot.InaccessibleSlot;
import appeng.util.inv.AppEngInternalInventory;

import com.valdedex.ValdeDex;
import com.valdedex.devices.TransferSettings;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.Nullable;

/**
 * Sub-menu that writes a new stock count for one config slot into the host's long-capable
 * Enhanced Interface config.
 */
public final class EnhancedInterfaceStockMenu extends AEBaseMenu implements ISubMenu {
    public static final MenuType<EnhancedInterfaceStockMenu> TYPE = MenuTypeBuilder
            .create(EnhancedInterfaceStockMenu::new, EnhancedInterfaceBlockEntity.class)
            .buildUnregistered(ValdeDex.id("enhanced_interface_stock_amount"));

    /**
     * The registration and the client-side send in confirm use this shared name, so both sides
     * dispatch the same action.
     */
    private static final String SET_AMOUNT = "setStockAmount";

    private final EnhancedInterfaceBlockEntity host;
    private final Slot stockIcon;

    /**
     * These are set only by open, which runs on the server, and have no GuiSync index, so the
     * client copy keeps its defaults.
     */
    private int configSlot;
    @Nullable
    private AEKey expectedKey;

    /**
     * A value of -1 means the field has not been synced yet; the screen waits for a non-negative
     * initial amount before it enables input.
     */
    @GuiSync(1)
    private long initialAmount = -1;
    @GuiSync(2)
    private long maximumAmount = -1;
    /**
     * Holds -1 when the slot no longer matches, and the client-side setEjectFace then ignores
     * edits.
     */
    @GuiSync(3)
    public int ejectFaces = -1;

    private EnhancedInterfaceStockMenu(MenuType<EnhancedInterfaceStockMenu> menuType, int id,
                                       Inventory ip, EnhancedInterfaceBlockEntity host) {
        super(menuType, id, ip, host);
        this.host = host;

        // This one-slot inventory exists only to show the icon of the key being edited; open fills
        // it.
        this.stockIcon = addSlot(new InaccessibleSlot(new AppEngInternalInventory(1), 0),
                SlotSemantics.MACHINE_OUTPUT);

        // Registering each name here lets the server copy run the matching handler when the client
        // copy calls sendClientAction.
        registerClientAction(SET_AMOUNT, String.class, this::confirm);
        registerClientAction("setEjectFace",
                TransferSettings.FaceEdit.class, this::setEjectFace);
    }

    static void open(ServerPlayer player, MenuHostLocator locator, int configSlot, GenericStack current) {
        // The fields are assigned only if opening succeeded and the player's current menu is this
        // type. The explicit broadcastChanges sends initialAmount and the other values right away.
        if (MenuOpener.open(TYPE, player, locator)
                && player.containerMenu instanceof EnhancedInterfaceStockMenu menu) {
            menu.configSlot = configSlot;
            menu.expectedKey = current.what();
            menu.initialAmount = current.amount();
            menu.stockIcon.set(current.what().wrapForDisplayOrFilter());
            menu.broadcastChanges();
        }
    }

    @Override
    public EnhancedInterfaceBlockEntity getHost() {
        return host;
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide()) {
            // The limit is read again on each sync, so a changed config value reaches the screen,
            // which revalidates when the maximum changes.
            maximumAmount = LongInterfaceInventory.slotLimit();
            ejectFaces = slotMatches()
                    ? host.getInterfaceLogic().automation.outputFaces(configSlot) : -1;
        }
        super.broadcastChanges();
    }

    public long getInitialAmount() {
        return initialAmount;
    }

    public long getMaximumAmount() {
        return maximumAmount;
    }

    private boolean slotMatches() {
        // Compares the key captured at open with whatever the slot holds now. For example, if the
        // menu was opened on slot 3 holding iron and slot 3 now holds gold, this returns false.
        return expectedKey != null && expectedKey.equals(host.getConfig().getKey(configSlot));
    }

    public void setEjectFace(TransferSettings.FaceEdit edit) {
        if (isClientSide()) {
            // The client updates its mask at once for display, then forwards only the edit. The
            // server applies that edit to its own current mask.
            if (ejectFaces >= 0) {
                ejectFaces = edit.apply(ejectFaces);
                sendClientAction("setEjectFace", edit);
            }
            return;
        }

        if (!stillValid(this.getPlayer()) || !slotMatches()) {
            return;
        }
        var automation = host.getInterfaceLogic().automation;
        int current = automation.outputFaces(configSlot);
        int next = edit.apply(current);
        // Calls the setter only when the edit actually changes the mask.
        if (next != current) {
            automation.setOutputFaces(configSlot, next);
        }
    }

    public void confirm(String input) {
        if (isClientSide()) {
            this.sendClientAction(SET_AMOUNT, input);
            return;
        }

        GenericStackInv config = host.getConfig();
        if (!stillValid(this.getPlayer())) {
            return;
        }
        if (slotMatches()) {
            long amount;

            try {
                amount = Long.parseLong(input);
            } catch (NumberFormatException e) {
                // The screen only allows numeric input; ignore anything else.
                return;
            }

            long limit = LongInterfaceInventory.slotLimit();
            // Matches the screen's validation. With a limit of 1000, "1000" is written, while
            // "1001" or "-5" are dropped without returning to the parent menu.
            if (amount < 0 || amount > limit) {
                return;
            }
            // A zero amount clears the slot instead of storing a zero-sized stack.
            config.setStack(configSlot, amount == 0 ? null : new GenericStack(expectedKey, amount));

            // Reopen the parent menu so the slot refreshes with the new stocked amount
            host.returnToMainMenu(this.getPlayer(), this);
        } else {
            // The slot changed after opening, so nothing is written and the player just goes back.
            host.returnToMainMenu(this.getPlayer(), this);
        }
    }
}
