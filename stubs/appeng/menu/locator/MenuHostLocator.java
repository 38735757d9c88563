// Stand-in for AE2's MenuHostLocator: finds a menu's host again from a player.
package appeng.menu.locator;

import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public interface MenuHostLocator {
    @Nullable
    <T> T locate(Player player, Class<T> hostInterface);
}
