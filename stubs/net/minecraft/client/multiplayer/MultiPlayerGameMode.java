// Stand-in for Minecraft's MultiPlayerGameMode with the connection folded in: the client's menu packets, handled at once by the server player as the server would.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;
    /** Every button id sent, in order. */
    public final List<Integer> sentButtons = new ArrayList<>();

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        sentButtons.add(buttonId);
        var menu = serverPlayer.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.stillValid(serverPlayer)
                && menu.clickMenuButton(serverPlayer, buttonId)) {
            menu.broadcastChanges();
        }
    }

    public void sendContainerClose(int containerId) {
        if (serverPlayer.containerMenu != null && serverPlayer.containerMenu.containerId == containerId) {
            serverPlayer.closeContainer();
        }
    }

    /** AE2's "return to parent menu" packet from a sub-menu screen. */
    public void returnToParentMenu() {
        if (serverPlayer.containerMenu instanceof appeng.menu.ISubMenu subMenu) {
            ((appeng.menu.ISubMenuHost) subMenu.getHost()).returnToMainMenu(serverPlayer, subMenu);
        }
    }
}
