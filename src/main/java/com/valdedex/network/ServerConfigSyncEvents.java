package com.valdedex.network;

import com.valdedex.config.PlannerIntegration;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Server side: sends the effective planner settings to players (registered on the game bus). */
public final class ServerConfigSyncEvents {
    private ServerConfigSyncEvents() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) send(player);
    }

    /** Sends the current settings to each connected player; without a running server, nothing. */
    public static void syncCurrentSettings() {
        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) send(player);
    }

    private static void send(ServerPlayer player) {
        // Clients without this mod have no channel for the payload.
        if (!player.connection.hasChannel(ServerConfigSyncPayload.TYPE)) return;
        // The server's own value, not a value an integrated server's client received earlier.
        PacketDistributor.sendToPlayer(player, new ServerConfigSyncPayload(PlannerIntegration.localEnabled()));
    }
}
