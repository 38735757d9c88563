package com.valdedex.client.menu;

import appeng.client.gui.AEBaseScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Game-bus handlers for the item-context-menu key on AE2 screens.
 */
public final class NetworkItemContextMenuClientEvents {

    private NetworkItemContextMenuClientEvents() {
    }

    /**
     * Over a network stack the key belongs to the context menu, so the screen (its search field or
     * slot hotkeys) never sees the press.
     */
    @SubscribeEvent
    public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        if (!ItemContextMenuKeyMapping.KEY.matches(event.getKeyCode(), event.getScanCode())
                || !(event.getScreen() instanceof AEBaseScreen<?> screen)) {
            return;
        }
        var mc = Minecraft.getInstance();
        var window = mc.getWindow();
        // The mouse handler reports window pixels; the screen works in GUI-scaled units.
        double x = mc.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth();
        double y = mc.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight();
        if (screen.getStackUnderMouse(x, y) != null) {
            event.setCanceled(true);
        }
    }
}
