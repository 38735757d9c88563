/*
 * Client-only entry point that wires up screens, renderers, a keybind and game-bus event handlers
 * while the mod is being constructed. The mod-bus listeners (menu screens, the block-entity
 * renderer and the key mapping) run later, when NeoForge fires each registration event. The
 * game-bus registrations stay subscribed for the whole client session. The configuration screen
 * factory is attached to the mod container, so the mod list shows a settings button for this mod.
 */
package com.valdedex.client;

import appeng.init.client.InitScreens;

import com.valdedex.client.menu.ItemContextMenuKeyMapping;
import com.valdedex.client.menu.NetworkItemContextMenuClientEvents;
import com.valdedex.client.plan.AelisPlanScreenEvents;
import com.valdedex.client.tnt.GiantTntRenderer;
import com.valdedex.client.tnt.GiantTntScreen;
import com.valdedex.devices.EnhancedBusMenu;
import com.valdedex.devices.client.EnhancedBusScreen;
import com.valdedex.devices.client.EnhancedInterfaceScreen;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceMenu;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceStockMenu;
import com.valdedex.devices.interfaceblock.client.EnhancedInterfaceStockScreen;
import com.valdedex.network.ClientConfigSyncEvents;
import com.valdedex.tnt.GiantTnt;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Because of dist = Dist.CLIENT, NeoForge constructs this class only on the physical client. The
 * client-only screen and renderer classes it references are therefore never loaded on a dedicated
 * server.
 */
@Mod(value = "valdedex", dist = Dist.CLIENT)
public final class ValdeDexClient {

    public ValdeDexClient(IEventBus modEventBus, ModContainer modContainer) {
        // Register NeoForge's standard mod-options button ("Config" in the mod list screen).
        modContainer.registerExtensionPoint(
                IConfigScreenFactory.class,
                ConfigurationScreen::new);

        // GiantTnt.MENU.get() runs inside the listener, when the event fires, rather than in this
        // constructor. By then the menu type has been registered.
        modEventBus.addListener((RegisterMenuScreensEvent event) -> event.register(
                GiantTnt.MENU.get(),
                (menu, inventory, title) -> new GiantTntScreen(menu, inventory, title)));
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> event.registerBlockEntityRenderer(
                GiantTnt.BLOCK_ENTITY.get(),
                GiantTntRenderer::new));
        // Enhanced device screens go through AE2's screen registration helper in a separate
        // method, which takes the same event type.
        modEventBus.addListener(ValdeDexClient::registerEnhancedDeviceScreens);

        // Register the item-context-menu keybind.
        modEventBus.addListener(ItemContextMenuKeyMapping::register);

        // Passing a Class registers the static event handler methods of that class. Passing a
        // method reference registers a single listener.
        NeoForge.EVENT_BUS.register(AelisPlanScreenEvents.class);
        NeoForge.EVENT_BUS.addListener(GiantTntRenderer::highlight);
        NeoForge.EVENT_BUS.register(NetworkItemContextMenuClientEvents.class);
        NeoForge.EVENT_BUS.register(ClientConfigSyncEvents.class);
    }

    /*region - Client setup */

    private static void registerEnhancedDeviceScreens(RegisterMenuScreensEvent event) {
        // Each call pairs a menu type with a screen constructor and a style JSON resource. Both
        // bus menus reuse AE2's stock import and export bus style files. The interface screens use
        // files under a valdedex folder.
        InitScreens.register(event, EnhancedBusMenu.IMPORT_TYPE, EnhancedBusScreen::new,
                "/screens/import_bus.json");
        InitScreens.register(event, EnhancedBusMenu.EXPORT_TYPE, EnhancedBusScreen::new,
                "/screens/export_bus.json");
        InitScreens.register(event, EnhancedInterfaceMenu.TYPE, EnhancedInterfaceScreen::new,
                "/screens/valdedex/enhanced_interface.json");
        InitScreens.register(event, EnhancedInterfaceStockMenu.TYPE, EnhancedInterfaceStockScreen::new,
                "/screens/valdedex/interface_stock.json");
    }

    /*endregion */
}
