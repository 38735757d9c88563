// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection (in process here).
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public class ServerGamePacketListenerImpl implements ICommonPacketListener {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }
}
