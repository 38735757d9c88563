package com.valdedex.client.menu;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * The item-context-menu key. It starts unbound; players choose it in the controls screen.
 */
public final class ItemContextMenuKeyMapping {
    public static final KeyMapping KEY = new KeyMapping("key.valdedex.item_context_menu",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, "key.categories.valdedex");

    private ItemContextMenuKeyMapping() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(KEY);
    }
}
