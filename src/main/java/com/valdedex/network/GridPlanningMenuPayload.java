/*
 * Tells the player's open menu whether planning is enabled. The container id and flag are encoded
 * as a var-int and a boolean. On handling, the flag is passed to valdedex$setCanPlan only when the
 * current menu has that id and is a GridPlanningMenu.
 */
package com.valdedex.network;

import com.valdedex.ValdeDex;
import com.valdedex.ae2.GridPlanningMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record GridPlanningMenuPayload(int containerId, boolean enabled) implements CustomPacketPayload {
    public static final Type<GridPlanningMenuPayload> TYPE =
            new Type<>(ValdeDex.id("grid_planning_menu"));

    public static final StreamCodec<ByteBuf, GridPlanningMenuPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, GridPlanningMenuPayload::containerId,
                    ByteBufCodecs.BOOL, GridPlanningMenuPayload::enabled,
                    GridPlanningMenuPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(GridPlanningMenuPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            AbstractContainerMenu menu = context.player().containerMenu;
            // A payload aimed at a menu that was closed or replaced is ignored, because its
            // container id no longer matches.
            if (menu.containerId == payload.containerId && menu instanceof GridPlanningMenu bridge) {
                bridge.valdedex$setCanPlan(payload.enabled);
            }
        });
    }
}
