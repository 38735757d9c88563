/*
 * A container screen with one slider per axis, each mapping its position linearly onto a size
 * between MIN and MAX. While it is open the renderer reads draftBounds, so the preview outline
 * follows the sliders before anything is sent. The three sizes are packed into one button id by
 * GiantTntMenu.packSize and sent through handleInventoryButtonClick when the screen closes or is
 * removed; the preview toggle sends ids 0 and 1 the same way.
 */
package com.valdedex.client.tnt;

import appeng.client.gui.style.BackgroundGenerator;
import appeng.client.gui.widgets.AE2Button;
import appeng.client.gui.widgets.Scrollbar;
import appeng.core.AppEng;

import com.valdedex.tnt.GiantTnt;
import com.valdedex.tnt.GiantTntMenu;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Three independent size ranges. The sliders preview their size locally and send it to the server when the
 * screen closes.
 */
public final class GiantTntScreen extends AbstractContainerScreen<GiantTntMenu> {
    private static final String PREFIX = "gui.valdedex.giant_tnt.";
    private static final int MIN = GiantTntMenu.MIN_SIZE;
    private static final int MAX = GiantTntMenu.MAX_SIZE;
    private static final int TEXT = 0xFF413F54;
    private static final int SLIDER_WIDTH = 128;
    private static final int SLIDER_HEIGHT = 16;
    // AE2's terminal texture supplies the scrollbar track pieces.
    private static final ResourceLocation TERMINAL = AppEng.makeId("textures/guis/terminal.png");

    private RangeSlider xSlider, ySlider, zSlider;

    public GiantTntScreen(GiantTntMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        imageHeight = 126;
    }

    @Override
    protected void init() {
        super.init();
        // On the first init the sliders are null and the synced menu sizes are used; init runs
        // again on a window resize, and reading the old sliders first keeps the current draft.
        int x = xSlider == null ? menu.xSize() : xSlider.size();
        int y = ySlider == null ? menu.ySize() : ySlider.size();
        int z = zSlider == null ? menu.zSize() : zSlider.size();
        xSlider = addRenderableWidget(new RangeSlider("X", 37));
        ySlider = addRenderableWidget(new RangeSlider("Y", 59));
        zSlider = addRenderableWidget(new RangeSlider("Z", 81));
        xSlider.setSize(x);
        ySlider.setSize(y);
        zSlider.setSize(z);
        addRenderableWidget(new AE2Button(leftPos + 42, topPos + 102, 92, 16,
                previewLabel(), button -> {
                    // Action 0 hides the preview and 1 shows it; it is applied to the local menu
                    // and sent to the server, then the label is refreshed from the new state.
                    int action = menu.previewEnabled() ? 0 : 1;
                    menu.clickMenuButton(minecraft.player, action);
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, action);
                    button.setMessage(previewLabel());
                }));
    }

    private Component previewLabel() {
        return Component.translatable(PREFIX + (menu.previewEnabled() ? "hide_preview" : "preview"));
    }

    BoundingBox draftBounds() {
        return GiantTnt.blastBounds(minecraft.level, menu.center(),
                xSlider.size(), ySlider.size(), zSlider.size());
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Keep dispatching a held left drag to the focused range slider.
        if (button == 0 && isDragging() && getFocused() instanceof RangeSlider slider) {
            return slider.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public void onClose() {
        saveSize();
        super.onClose();
    }

    @Override
    public void removed() {
        // Saves only while this menu is still the player's open container, so a screen removed
        // after the menu has been replaced sends nothing.
        if (minecraft.player != null && minecraft.player.containerMenu == menu) saveSize();
        super.removed();
    }

    private void saveSize() {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId,
                GiantTntMenu.packSize(xSlider.size(), ySlider.size(), zSlider.size()));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        BackgroundGenerator.draw(imageWidth, imageHeight, graphics, leftPos, topPos);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, 8, 8, TEXT, false);
        graphics.drawString(font, Component.translatable(PREFIX + "size"), 8, 22, TEXT, false);
    }

    private final class RangeSlider extends AbstractSliderButton {
        private final String axis;

        private RangeSlider(String axis, int top) {
            super(leftPos + 38, topPos + top, SLIDER_WIDTH, SLIDER_HEIGHT, Component.empty(), 0.0);
            this.axis = axis;
            updateMessage();
        }

        private int size() {
            // Value 0 gives MIN and 1 gives MAX; values in between round to the nearest whole
            // size.
            return MIN + (int) Math.round(value * (MAX - MIN));
        }

        private void setSize(int size) {
            // Inverse of size(): out-of-range sizes are clamped first, so setSize then size
            // returns a value within MIN to MAX.
            value = (Mth.clamp(size, MIN, MAX) - MIN) / (double) (MAX - MIN);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(axis + ": " + size()));
        }

        @Override
        protected void applyValue() {
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int x = getX();
            int y = getY();
            int width = getWidth();
            graphics.drawString(font, getMessage(), leftPos + 8, y + 4, TEXT, false);
            // The focus outline extends four pixels beyond the slider on each side.
            if (isFocused()) graphics.renderOutline(x - 4, y, width + 8, getHeight(), TEXT);

            // Rotate AE's vertical scrollbar track into a horizontal rail, then draw one Big handle on it.
            var pose = graphics.pose();
            pose.pushPose();
            pose.translate(x, y + 11, 0);
            // After the -90° turn, local Y runs rightward along the slider and local X runs upward
            // from y + 11, so each blit's height is its length along the rail.
            pose.mulPose(Axis.ZP.rotationDegrees(-90));
            // The rail is built from a 3-pixel start cap, a 1-pixel row stretched to width - 4,
            // and a 1-pixel end cap at width - 1; for the 128-wide slider that is 3 + 124 + 1 =
            // 128.
            graphics.blit(TERMINAL, 0, 0, 6, 3, 178.0F, 17.0F, 6, 3, 256, 256);
            graphics.blit(TERMINAL, 0, 3, 6, width - 4, 178.0F, 20.0F, 6, 1, 256, 256);
            graphics.blit(TERMINAL, 0, width - 1, 6, 1, 178.0F, 70.0F, 6, 1, 256, 256);
            var style = Scrollbar.BIG;
            int knobWidth = style.handleWidth();
            int knobHeight = style.handleHeight();
            // The knob centre runs from 4 at value 0 to width - 4 at value 1, which is 124 for a
            // 128-wide slider.
            int knobX = 4 + (int) Math.round(value * (width - 8));
            graphics.blitSprite(active ? style.enabledSprite() : style.disabledSprite(),
                    3 - knobWidth / 2, knobX - knobHeight / 2, knobWidth, knobHeight);
            pose.popPose();
        }
    }

}
