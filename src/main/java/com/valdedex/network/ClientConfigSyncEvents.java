package com.valdedex.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** Client side: drops the server's settings when the player leaves (registered by ValdeDexClient). */
public final class ClientConfigSyncEvents {
    private ClientConfigSyncEvents() {}

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ServerConfigSyncState.clear();
    }
}
