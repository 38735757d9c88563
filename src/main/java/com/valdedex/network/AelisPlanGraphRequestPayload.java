/*
 * Carries a client's request for the plan graph of its open confirm menu to the server. The codec
 * writes the container id and the request id as two var-ints. On receipt, the work is queued on
 * the main thread and goes ahead only if the sender still has that menu open and the menu is a
 * graph bridge. The bridge then sends the graph to that player, tagged with the request id.
 */
package com.valdedex.network;

import com.valdedex.ValdeDex;
import com.valdedex.ae2.AelisPlanGraphMenuBridge;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client to server: send the plan graph of the open confirm menu, answering with this request id. */
public record AelisPlanGraphRequestPayload(int containerId, int request) implements CustomPacketPayload {
    public static final Type<AelisPlanGraphRequestPayload> TYPE = new Type<>(ValdeDex.id("plan_graph_request"));
    /**
     * The codec order is the wire order: container id first, then request id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AelisPlanGraphRequestPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, AelisPlanGraphRequestPayload::containerId,
                    ByteBufCodecs.VAR_INT, AelisPlanGraphRequestPayload::request, AelisPlanGraphRequestPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** A request for a menu the player no longer has open is dropped. */
    public static void handle(AelisPlanGraphRequestPayload packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Zero or negative request ids are ignored, as are container ids of a menu that is no
            // longer open.
            if (context.player() instanceof ServerPlayer player && player.containerMenu != null
                    && player.containerMenu.containerId == packet.containerId
                    && player.containerMenu instanceof AelisPlanGraphMenuBridge bridge && packet.request > 0) {
                bridge.valdedex$sendPlanGraph(player, packet.request);
            }
        });
    }
}
