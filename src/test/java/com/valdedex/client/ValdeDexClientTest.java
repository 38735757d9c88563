package com.valdedex.client;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.menu.SlotSemantics;

import com.mojang.blaze3d.platform.InputConstants;
import com.valdedex.Config;
import com.valdedex.client.menu.ItemContextMenuKeyMapping;
import com.valdedex.devices.DeviceWorld;
import com.valdedex.devices.client.EnhancedInterfaceScreen;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceBlockEntity;

import host.Launcher;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** What the client entry hands to NeoForge at the start: the mod list's config screen and the item-context-menu key. */
class ValdeDexClientTest {
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        Launcher.start();
    }

    @Test
    void configButtonOpensTheConfigurationScreenOverTheModsSpec() {
        // Launcher.start returns the mod container whose config screen extension is looked up
        // below.
        var container = Launcher.start();
        // An empty anonymous screen serves as the parent the config screen should return to.
        Screen modList = new Screen(Component.literal("Mods")) {
        };
        mc.setScreen(modList);
        var factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        var screen = assertInstanceOf(ConfigurationScreen.class, factory.createScreen(container, modList));
        mc.setScreen(screen);
        assertTrue(screen.configs().stream().anyMatch(config -> config.getSpec() == Config.SPEC));
        ClientSupport.snapshot("configuration");
        // Escape on the config screen goes back to the parent it was created with.
        mc.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertSame(modList, mc.screen);
        // Clearing the screen leaves no open screen for the next test.
        mc.setScreen(null);
    }

    @Test
    void contextMenuKeyIsRegisteredUnboundAndClaimsItsPressOverAStack() {
        var key = ItemContextMenuKeyMapping.KEY;
        assertSame(key, KeyMapping.ALL.get("key.valdedex.item_context_menu"));
        // Registered with no key, it catches nothing until a player binds one.
        assertTrue(key.isUnbound());
        // The binding to C lasts only for this test; the finally block puts the default binding
        // back.
        key.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_C));
        try {
            var world = new DeviceWorld();
            var host = (EnhancedInterfaceBlockEntity) world.placeInterface(BlockPos.ZERO);
            // Five iron ingots in slot 0 give the first storage slot a stack to hover.
            host.getStorage().insert(0, AEItemKey.of(Items.IRON_INGOT), 5, Actionable.MODULATE);
            mc.connect(world.player);
            world.use(BlockPos.ZERO, Direction.UP, ItemStack.EMPTY);
            // One client tick lets the opened interface menu show its screen.
            mc.tick();
            var screen = assertInstanceOf(EnhancedInterfaceScreen.class, mc.screen);
            var slot = screen.getMenu().getSlots(SlotSemantics.STORAGE).getFirst();
            // Eight pixels into the slot puts the mouse over the middle of a 16-pixel slot.
            mc.moveMouse(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8);
            assertTrue(mc.keyPress(GLFW.GLFW_KEY_C, 0, 0), "over a stack the key is taken");
            // Forty pixels left of the panel's edge lies outside every slot.
            mc.moveMouse(screen.getGuiLeft() - 40, screen.getGuiTop());
            assertFalse(mc.keyPress(GLFW.GLFW_KEY_C, 0, 0), "elsewhere the screen gets the key");
        } finally {
            key.setKey(key.getDefaultKey());
        }
    }
}
