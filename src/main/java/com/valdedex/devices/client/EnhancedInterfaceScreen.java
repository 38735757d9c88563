/*
 * Rearranges the interface screen so config and storage slots sit in rows of nine, draws a
 * matching slot backdrop for two rows plus the player inventory, and adds extract and speed
 * toolbar panels. The constructor also hides the stored-items text and relabels each per-slot
 * amount button as a slot settings control.
 */
package com.valdedex.devices.client;

import appeng.client.gui.implementations.InterfaceScreen;
import appeng.client.gui.style.BackgroundGenerator;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.SlotSemantics;

import com.valdedex.devices.EnhancedDevices;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceMenu;
import com.valdedex.mixin.SlotPositionAccessor;
import com.valdedex.mixin.WidgetContainerAccessor;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class EnhancedInterfaceScreen extends InterfaceScreen<EnhancedInterfaceMenu> {
    public EnhancedInterfaceScreen(EnhancedInterfaceMenu menu, Inventory inventory, Component title, ScreenStyle style) {
        super(menu, inventory, title, style);
        setTextContent("dialog_title", getGuiDisplayName(EnhancedDevices.INTERFACE.get().getName()));

        addToLeftToolbar(TransferButtons.panel(menu, TransferPanel.Page.EXTRACT));
        addToLeftToolbar(TransferButtons.panel(menu, TransferPanel.Page.SPEED));

        setTextHidden("interface_stored_items", true);

        var controls = ((WidgetContainerAccessor) widgets).valdedex$getWidgets();
        Component gearTitle = TransferButtons.label("slot_settings");
        // Amount buttons are looked up as amtButton1, amtButton2 and so on, one for each config
        // slot, so a widget under each of those names is expected.
        for (int slot = 1; slot <= menu.getSlots(SlotSemantics.CONFIG).size(); slot++) {
            controls.get("amtButton" + slot).setMessage(gearTitle);
        }
    }

    @Override
    protected void init() {
        super.init();

        for (var semantic : List.of(SlotSemantics.CONFIG, SlotSemantics.STORAGE)) {
            List<Slot> slots = menu.getSlots(semantic);
            // Slots are moved in order, so each row builds on the row already moved above it. For
            // example, slot 9 sits 54 pixels below slot 0, and slot 18 sits 54 pixels below the
            // moved slot 9.
            for (int i = 9; i < slots.size(); i++) {
                ((SlotPositionAccessor) slots.get(i)).valdedex$setSlotY(slots.get(i - 9).y + 54);
            }
        }
    }

    @Override
    public void drawBG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY, float partialTicks) {
        BackgroundGenerator.draw(imageWidth, imageHeight, guiGraphics, offsetX, offsetY);
        var background = style.getBackground().copy();

        // One backdrop strip is drawn per row, anchored one pixel above and to the left of that
        // row's first config slot, which is slot 0 or slot 9.
        for (int row = 0; row < 2; row++) {
            var slot = menu.getSlots(SlotSemantics.CONFIG).get(9 * row);
            background.src(7, 52, 162, 36).dest(offsetX + slot.x - 1, offsetY + slot.y - 1).blit(guiGraphics);
        }
        // This region is anchored 85 pixels above the bottom of the image, independent of where
        // the slots were moved.
        background.src(7, 122, 162, 76).dest(offsetX + 7, offsetY + imageHeight - 85).blit(guiGraphics);
    }
}
