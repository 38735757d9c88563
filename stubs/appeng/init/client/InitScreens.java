// Stand-in for AE2's InitScreens: registers a menu screen built with the style file it names.
package appeng.init.client;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.style.StyleManager;
import appeng.menu.AEBaseMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class InitScreens {
    /** AE2's own screens, registered from AE2's client set-up. */
    public static void init(RegisterMenuScreensEvent event) {
        // Only these two screens are registered in this stub, while AE2's own init registers a
        // screen for each of its menus.
        register(event, appeng.menu.me.crafting.CraftConfirmMenu.TYPE, appeng.client.gui.me.crafting.CraftConfirmScreen::new,
                "/screens/craft_confirm.json");
        register(event, appeng.menu.me.crafting.CraftAmountMenu.TYPE, appeng.client.gui.me.crafting.CraftAmountScreen::new,
                "/screens/craft_amount.json");
    }

    public static <M extends AEBaseMenu, U extends AEBaseScreen<M>> void register(RegisterMenuScreensEvent event,
            MenuType<M> type, StyledScreenFactory<M, U> factory, String stylePath) {
        event.<M, U>register(type, (menu, playerInv, title) -> factory.create(menu, playerInv, title,
                StyleManager.loadStyleDoc(stylePath)));
    }

    @FunctionalInterface
    public interface StyledScreenFactory<T extends AEBaseMenu, U extends AEBaseScreen<T>> {
        U create(T menu, Inventory playerInv, Component title, ScreenStyle style);
    }
}
