/*
 * Carries one boolean, whether the server's planner is enabled, from server to client. The codec
 * writes it as a single boolean. The handler queues work on the client main thread, where
 * ServerConfigSyncState stores the payload and applies the value.
 */
package com.valdedex.network;

import com.valdedex.ValdeDex;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** The server's effective planner settings, sent to each client on login and on every change. */
public record ServerConfigSyncPayload(boolean plannerEnabled) implements CustomPacketPayload {
    public static final Type<ServerConfigSyncPayload> TYPE = new Type<>(ValdeDex.id("server_config"));

    public static final StreamCodec<ByteBuf, ServerConfigSyncPayload> STREAM_CODEC =
            StreamCodec.of((buffer, payload) -> ByteBufCodecs.BOOL.encode(buffer, payload.plannerEnabled),
                    buffer -> new ServerConfigSyncPayload(ByteBufCodecs.BOOL.decode(buffer)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerConfigSyncPayload payload, IPayloadContext context) {
        // Queued rather than run on the network thread, so the stored payload and the applied
        // setting change only on the main thread.
        context.enqueueWork(() -> ServerConfigSyncState.accept(payload));
    }
}
