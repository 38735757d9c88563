// Stand-in for AE2's IconButton: a 16x16 button showing an icon, with tooltip lines.
package appeng.client.gui.widgets;

import appeng.client.gui.Icon;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class IconButton extends Button {
    public IconButton(OnPress onPress) {
        super(0, 0, 16, 16, Component.empty(), onPress, DEFAULT_NARRATION);
    }

    protected abstract Icon getIcon();

    public List<Component> getTooltipMessage() {
        return List.of(getMessage());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Icon.TOOLBAR_BUTTON_BACKGROUND.getBlitter().dest(getX() - 1, getY() - 1, width + 2, height + 2).blit(graphics);
        getIcon().getBlitter().dest(getX(), getY(), width, height).blit(graphics);
        if (!active) graphics.fill(getX(), getY(), getX() + width, getY() + height, 0x80000000);
    }
}
