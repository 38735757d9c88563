// Stand-in for AE2's MenuOpener.
package appeng.menu;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

public final class MenuOpener {
    private MenuOpener() {
    }

    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator) {
        return MenuTypeBuilder.open(type, player, locator, false);
    }

    public static boolean returnTo(MenuType<?> type, Player player, MenuHostLocator locator) {
        return MenuTypeBuilder.open(type, player, locator, true);
    }
}
