// Stand-in for Minecraft's ServerPlayer: joins its level and the server's player list on creation; records the menu data it would send to its client.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public final net.minecraft.server.network.ServerGamePacketListenerImpl connection =
            new net.minecraft.server.network.ServerGamePacketListenerImpl(this);
    private final MinecraftServer server;
    private int containerCounter;
    /** The extra data of the last opened menu, as its client would read it. */
    public RegistryFriendlyByteBuf lastMenuData;
    /** The title of the last menu opened through openMenu. */
    public Component lastMenuTitle;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        server = level.getServer();
        server.getPlayerList().placeNewPlayer(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public MinecraftServer getServer() { return server; }
    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.isCreative(); }

    public boolean setGameMode(GameType type) {
        return gameMode.changeGameModeForPlayer(type);
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {
        });
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // The extra data stays in a buffer on this player and nothing goes to a client, where
        // Minecraft writes it into an open-screen packet.
        lastMenuData = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraData.accept(lastMenuData);
        lastMenuTitle = provider.getDisplayName();
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        super.closeContainer();
    }

    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        // Only the level lists and the position change here; Minecraft's cross-level teleport also
        // resends the player's state to its client.
        if (target != level()) {
            serverLevel().removePlayerImmediately(this);
            setLevel(target);
            target.addNewPlayer(this);
        }
        setPos(x, y, z);
    }
}
