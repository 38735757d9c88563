// Stand-in for AE2's BackgroundGenerator: a plain raised grey panel.
package appeng.client.gui.style;

import net.minecraft.client.gui.GuiGraphics;

public final class BackgroundGenerator {
    public static void draw(int width, int height, GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFFFFFFFF);
        graphics.fill(x + 3, y + 3, x + width - 1, y + height - 1, 0xFF555555);
        graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, 0xFFC6C6C6);
    }
}
