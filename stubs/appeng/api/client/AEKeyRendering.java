// Stand-in for AE2's AEKeyRendering: a key's name, icon and tooltip (the icon as its display item).
package appeng.api.client;

import appeng.api.stacks.AEKey;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class AEKeyRendering {
    private AEKeyRendering() {
    }

    public static Component getDisplayName(AEKey key) {
        return key.getDisplayName();
    }

    public static void drawInGui(Minecraft minecraft, GuiGraphics graphics, int x, int y, AEKey key) {
        graphics.renderFakeItem(key.wrapForDisplayOrFilter(), x, y);
    }

    public static List<Component> getTooltip(AEKey key) {
        return List.of(key.getDisplayName());
    }
}
