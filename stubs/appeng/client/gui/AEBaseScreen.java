// Stand-in for AE2's AEBaseScreen: a styled menu screen (slot and widget placement, style texts, left toolbar).
package appeng.client.gui;

import appeng.api.stacks.GenericStack;
import appeng.client.gui.style.BackgroundGenerator;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.AEBaseMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public abstract class AEBaseScreen<T extends AEBaseMenu> extends AbstractContainerScreen<T> {
    protected final ScreenStyle style;
    protected final WidgetContainer widgets;
    private final Map<String, Component> textContents = new HashMap<>();
    private final Set<String> hiddenTexts = new HashSet<>();
    private final List<Button> leftToolbar = new ArrayList<>();

    public AEBaseScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title);
        this.style = Objects.requireNonNull(style);
        this.widgets = new WidgetContainer(style);
        var generated = style.getGeneratedBackground();
        if (generated != null) {
            imageWidth = generated[0];
            imageHeight = generated[1];
        } else if (style.getBackground() != null) {
            imageWidth = style.getBackground().getSrcWidth();
            imageHeight = style.getBackground().getSrcHeight();
        }
    }

    @Override
    protected void init() {
        super.init();
        positionSlots();
        widgets.populateScreen(this::addRenderableWidget, new Rect2i(leftPos, topPos, imageWidth, imageHeight));
        for (int i = 0; i < leftToolbar.size(); i++) {
            leftToolbar.get(i).setPosition(leftPos - 18, topPos + 8 + i * 20);
            addRenderableWidget(leftToolbar.get(i));
        }
    }

    // AE2 makes Slot's x and y writable with an access transformer; the stand-in writes them by reflection.
    private void positionSlots() {
        style.getSlots().forEach((id, pos) -> {
            var slots = menu.slots.stream()
                    .filter(slot -> menu.getSlotSemantic(slot) != null && menu.getSlotSemantic(slot).id().equals(id)).toList();
            int left = pos.resolveX(imageWidth, 0);
            int top = pos.resolveY(imageHeight, 0);
            for (int i = 0; i < slots.size(); i++) {
                int column = "BREAK_AFTER_9COLS".equals(pos.grid()) ? i % 9 : "HORIZONTAL".equals(pos.grid()) ? i : 0;
                int row = "BREAK_AFTER_9COLS".equals(pos.grid()) ? i / 9 : "HORIZONTAL".equals(pos.grid()) ? 0 : i;
                setSlotPos(slots.get(i), left + column * 18, top + row * 18);
            }
        });
    }

    private static void setSlotPos(Slot slot, int x, int y) {
        try {
            Field fx = Slot.class.getDeclaredField("x");
            Field fy = Slot.class.getDeclaredField("y");
            fx.setAccessible(true);
            fy.setAccessible(true);
            fx.setInt(slot, x);
            fy.setInt(slot, y);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        updateBeforeRender();
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    protected void updateBeforeRender() {
    }

    @Override
    protected final void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        drawBG(graphics, leftPos, topPos, mouseX, mouseY, partialTick);
    }

    public void drawBG(GuiGraphics graphics, int offsetX, int offsetY, int mouseX, int mouseY, float partialTicks) {
        var generated = style.getGeneratedBackground();
        if (generated != null) BackgroundGenerator.draw(generated[0], generated[1], graphics, offsetX, offsetY);
        if (style.getBackground() != null) style.getBackground().copy().dest(offsetX, offsetY).blit(graphics);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        style.getText().forEach((id, text) -> {
            if (hiddenTexts.contains(id)) return;
            var content = textContents.getOrDefault(id, text.text());
            graphics.drawString(font, content, text.position().resolveX(imageWidth, font.width(content)),
                    text.position().resolveY(imageHeight, font.lineHeight), 0xFF404040, false);
        });
    }

    public void setTextContent(String id, Component content) {
        textContents.put(id, content);
    }

    public void setTextHidden(String id, boolean hidden) {
        if (hidden) hiddenTexts.add(id);
        else hiddenTexts.remove(id);
    }

    protected Component getGuiDisplayName(Component in) {
        return title.getString().isEmpty() ? in : title;
    }

    protected <B extends Button> B addToLeftToolbar(B button) {
        leftToolbar.add(button);
        return button;
    }

    // Widgets here take left clicks only, so a click handler never runs for a right click.
    protected boolean isHandlingRightClick() {
        // AE2 returns true while a right click is being handled, which this stub never does.
        return false;
    }

    public void switchToScreen(AEBaseScreen<?> screen) {
        // The menu stays open: the current screen is dropped without being removed.
        minecraft.screen = null;
        minecraft.setScreen(screen);
    }

    public StackWithBounds getStackUnderMouse(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (slot.isActive() && !slot.getItem().isEmpty() && mouseX >= x && mouseY >= y && mouseX < x + 16 && mouseY < y + 16) {
                return new StackWithBounds(GenericStack.fromItemStack(slot.getItem()), new Rect2i(x, y, 16, 16));
            }
        }
        return null;
    }

    // Added to AEBaseScreen by ExtendedAE Plus: its interface scale buttons show on interface screens.
    public boolean eap$isSupportedInterfaceScreen() {
        return this instanceof appeng.client.gui.implementations.InterfaceScreen;
    }
}
