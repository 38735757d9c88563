/*
 * Titles the standard IO bus screen with the part's own name, and adds toolbar buttons that open
 * the transfer speed and amount panels.
 */
package com.valdedex.devices.client;

import appeng.client.gui.implementations.IOBusScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.implementations.IOBusMenu;
import appeng.parts.automation.IOBusPart;

import com.valdedex.devices.TransferMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class EnhancedBusScreen extends IOBusScreen {
    public EnhancedBusScreen(IOBusMenu menu, Inventory inventory, Component title, ScreenStyle style) {
        super(menu, inventory, title, style);

        setTextContent("dialog_title", getGuiDisplayName(((IOBusPart) menu.getHost()).getName()));

        // The menu must also implement TransferMenu, or this cast throws.
        var transferMenu = (TransferMenu) menu;
        addToLeftToolbar(TransferButtons.panel(transferMenu, TransferPanel.Page.SPEED));
        addToLeftToolbar(TransferButtons.panel(transferMenu, TransferPanel.Page.AMOUNT));
    }
}
