/*
 * Shows the client screen for the stock sub-menu. It has a text field prefilled from the menu's
 * synced initial amount, a Set button, a back button, and a grid of face buttons tied to the
 * menu's ejectFaces and setEjectFace. The field stays locked until updateBeforeRender sees synced
 * values, and later changes to the synced maximum trigger revalidation. validateAmount runs on
 * each edit and enables or disables the Set button. confirm, reached by pressing Enter or the
 * button, sends the text only while saving is allowed, and the server checks the range again.
 */
package com.valdedex.devices.interfaceblock.client;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.implementations.AESubScreen;
import appeng.client.gui.style.BackgroundGenerator;
import appeng.client.gui.style.PaletteColor;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.ConfirmableTextField;
import appeng.core.localization.GuiText;
import appeng.menu.SlotSemantics;

import com.valdedex.devices.client.InterfaceFaceButton;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceStockMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class EnhancedInterfaceStockScreen extends AEBaseScreen<EnhancedInterfaceStockMenu> {
    private final ConfirmableTextField amount;
    private final Button save;
    private final int textColor;
    private final int errorColor;

    /**
     * Stays -1 until the prefill; validateAmount compares input against this value, not against
     * the menu's live value.
     */
    private long lastMaximum = -1;
    private boolean initialized;

    public EnhancedInterfaceStockScreen(EnhancedInterfaceStockMenu menu, Inventory playerInventory,
                                        Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        this.textColor = style.getColor(PaletteColor.TEXTFIELD_TEXT).toARGB();
        this.errorColor = style.getColor(PaletteColor.TEXTFIELD_ERROR).toARGB();
        // Screen.font is only set when the screen is initialised, so the constructor takes the client's font.
        var font = Minecraft.getInstance().font;
        this.amount = new ConfirmableTextField(style, font, 0, 0, 0, font.lineHeight);
        this.amount.setBordered(false);
        this.amount.setMaxLength(32); // Maximum Long has 19 digits
        // Locked until server values arrive, because the prefill in updateBeforeRender would
        // overwrite anything typed before then.
        this.amount.setEditable(false);
        this.amount.setOnConfirm(this::confirm);
        this.amount.setResponder(this::validateAmount);
        widgets.add("amountToStockInput", this.amount);

        this.save = widgets.addButton("save", GuiText.Set.text(), this::confirm);
        // Stays off until validateAmount passes after initialisation.
        this.save.active = false;

        AESubScreen.addBackButton(menu, "back", widgets);
    }

    @Override
    protected void init() {
        super.init();

        // leftPos and topPos are set by super.init, so the grid is built here rather than in the
        // constructor. It is centred horizontally: with imageWidth 176 and GRID_WIDTH 60, x is
        // leftPos + 58. The getter lambda reads ejectFaces each time, so the grid follows synced
        // values.
        InterfaceFaceButton.addGrid(leftPos + (imageWidth - InterfaceFaceButton.GRID_WIDTH) / 2, topPos + 59,
                this.menu.getHost(), false, () -> this.menu.ejectFaces,
                this.menu::setEjectFace, widget -> this.addRenderableWidget(widget));

        setInitialFocus(this.amount);
    }

    @Override
    public void drawBG(GuiGraphics guiGraphics, int offsetX, int offsetY, int mouseX, int mouseY,
                       float partialTicks) {
        BackgroundGenerator.draw(this.imageWidth, this.imageHeight, guiGraphics, offsetX, offsetY);

        var slot = this.menu.getSlots(SlotSemantics.MACHINE_OUTPUT).getFirst();
        // Draws an 18x18 slot frame from the style background, one pixel up and left, so it
        // surrounds the icon slot.
        style.getBackground().copy()
                .src(22, 52, 18, 18)
                .dest(offsetX + slot.x - 1, offsetY + slot.y - 1)
                .blit(guiGraphics);
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();

        // Only prefill if server-supplied data is loaded
        long maximum = this.menu.getMaximumAmount();
        // Both synced values start at -1. The prefill happens once, only after the initial amount
        // is non-negative and the maximum is at least 1.
        if (!initialized && this.menu.getInitialAmount() >= 0 && maximum >= 1) {
            initialized = true;
            lastMaximum = maximum;
            amount.setEditable(true);
            amount.setValue(Long.toString(this.menu.getInitialAmount()));
            // Select the prefilled value so typing replaces it.
            amount.selectAll();
        } else if (initialized) {
            long newMaximum = this.menu.getMaximumAmount();
            // For example, text of 500 was valid against a maximum of 1000; if the maximum drops
            // to 400, the field turns red and Set is disabled.
            if (lastMaximum != newMaximum) {
                lastMaximum = newMaximum;
                validateAmount(amount.getValue());
            }
        }
    }

    private void validateAmount(String value) {
        Component tooltip;

        try {
            long parsed = Long.parseLong(value);

            if (parsed < 0) {
                tooltip = GuiText.NumberLessThanMinValue.text(0);
            } else if (parsed > lastMaximum) {
                tooltip = GuiText.NumberGreaterThanMaxValue.text(lastMaximum);
            } else {
                tooltip = null;
            }
        } catch (NumberFormatException e) {
            tooltip = GuiText.NumberNonInteger.text();
        }

        save.active = initialized && tooltip == null;

        amount.setTextColor(tooltip == null ? textColor : errorColor);
        // A valid value shows the entered text as its tooltip, and an invalid one shows the error
        // message.
        amount.setTooltipMessage(List.of(tooltip == null ? Component.literal(value) : tooltip));
    }

    private void confirm() {
        // Pressing Enter reaches here too, so this check stops invalid text from being sent.
        if (save.active) {
            this.menu.confirm(amount.getValue());
        }
    }
}
