// Stand-in for AE2's MenuTypeBuilder: builds a menu type that opens on a located host.
package appeng.menu.implementations;

import appeng.menu.AEBaseMenu;
import appeng.menu.locator.MenuHostLocator;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuTypeBuilder<M extends AEBaseMenu, I> {
    private static final Map<MenuType<?>, MenuTypeBuilder<?, ?>> BUILDERS = new HashMap<>();
    private static int nextId = 1;

    private final MenuFactory<M, I> factory;
    private final Class<I> hostInterface;
    private MenuType<M> menuType;
    private ResourceLocation id;

    private MenuTypeBuilder(MenuFactory<M, I> factory, Class<I> hostInterface) {
        this.factory = factory;
        this.hostInterface = hostInterface;
    }

    public static <M extends AEBaseMenu, I> MenuTypeBuilder<M, I> create(MenuFactory<M, I> factory, Class<I> hostInterface) {
        return new MenuTypeBuilder<>(factory, hostInterface);
    }

    public MenuType<M> buildUnregistered(ResourceLocation id) {
        this.id = id;
        this.menuType = new MenuType<>((containerId, inventory) -> {
            throw new IllegalStateException("Menu " + id + " opens only through MenuOpener");
        });
        BUILDERS.put(menuType, this);
        return menuType;
    }

    public ResourceLocation id() {
        return id;
    }

    /** Creates the menu for the located host and makes it the player's open menu. */
    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator, boolean fromSubMenu) {
        var builder = BUILDERS.get(type);
        return builder != null && builder.doOpen(player, locator, fromSubMenu);
    }

    private boolean doOpen(Player player, MenuHostLocator locator, boolean fromSubMenu) {
        var host = locator.locate(player, hostInterface);
        if (host == null) return false;
        // The id comes from a static counter and the menu is set as the open menu directly, with
        // no packet, where AE2 opens it through the player so that the client builds its own copy.
        var menu = factory.create(menuType, nextId++, player.getInventory(), host);
        menu.setLocator(locator);
        menu.setReturnedFromSubScreen(fromSubMenu);
        player.containerMenu = menu;
        return true;
    }

    /** Builds the client copy of an open server menu, linked both ways. */
    public static <M extends AEBaseMenu> M createClientCopy(M serverMenu, Player clientPlayer) {
        @SuppressWarnings("unchecked")
        var builder = (MenuTypeBuilder<M, Object>) BUILDERS.get(serverMenu.getType());
        var host = serverMenu.getLocator().locate(clientPlayer, builder.hostInterface);
        var menu = builder.factory.create(builder.menuType, serverMenu.containerId, clientPlayer.getInventory(), host);
        menu.setLocator(serverMenu.getLocator());
        menu.peer = serverMenu;
        serverMenu.peer = menu;
        clientPlayer.containerMenu = menu;
        return menu;
    }

    @FunctionalInterface
    public interface MenuFactory<C extends AbstractContainerMenu, I> {
        C create(MenuType<C> type, int containerId, Inventory playerInv, I host);
    }
}
