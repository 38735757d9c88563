// Stand-in for AE2's CraftConfirmScreen: the stock plan view over the craft-confirm menu (its style widgets scrollbar, start, selectCpu, cancel; a plain row list).
package appeng.client.gui.me.crafting;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.ICompositeWidget;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.me.crafting.CraftConfirmMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class CraftConfirmScreen extends AEBaseScreen<CraftConfirmMenu> {
    private final Button start;
    private final Button selectCPU;

    public CraftConfirmScreen(CraftConfirmMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        widgets.add("scrollbar", (ICompositeWidget) (x, y) -> { });
        start = widgets.addButton("start", Component.literal("Start"), menu::startJob);
        start.active = false;
        // isHandlingRightClick is always false here, so every click cycles the same way; AE2
        // reverses the direction on a right click.
        selectCPU = widgets.addButton("selectCpu", Component.literal("CPU: Auto"), () -> menu.cycleSelectedCPU(!isHandlingRightClick()));
        selectCPU.active = false;
        widgets.addButton("cancel", Component.literal("Cancel"), menu::goBack);
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        var plan = menu.getPlan();
        start.active = !menu.hasNoCPU() && plan != null && !plan.isSimulation();
        selectCPU.active = plan != null && !plan.isSimulation();
        selectCPU.setMessage(Component.literal("CPU: ").append(menu.cpuName == null ? Component.literal("Auto") : menu.cpuName));
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderLabels(graphics, mouseX, mouseY);
        drawFG(graphics, leftPos, topPos, mouseX, mouseY);
    }

    public void drawFG(GuiGraphics graphics, int offsetX, int offsetY, int mouseX, int mouseY) {
        var plan = menu.getPlan();
        if (plan == null) {
            graphics.drawString(font, "Calculating...", 8, 20, 0xFF404040, false);
            return;
        }
        int y = 20;
        for (var entry : plan.getEntries()) {
            graphics.drawString(font, entry.getWhat().getDisplayName().getString() + "  stored " + entry.getStoredAmount()
                    + "  craft " + entry.getCraftAmount() + "  missing " + entry.getMissingAmount(), 8, y, 0xFF404040, false);
            y += 10;
        }
    }
}
