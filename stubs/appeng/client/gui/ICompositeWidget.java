// Stand-in for AE2's ICompositeWidget: a screen part placed by the style that is not a single vanilla widget.
package appeng.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;

public interface ICompositeWidget {
    void setPosition(int x, int y);

    default void drawForegroundLayer(GuiGraphics graphics, Rect2i bounds, int mouseX, int mouseY) {
    }
}
