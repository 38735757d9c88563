package com.valdedex.network;

import com.valdedex.ValdeDex;
import com.valdedex.ae2.ExactCraftingMenuBridge;

import java.math.BigInteger;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ExactCraftingAmountPayload(int containerId, String amount, boolean incomplete, boolean autoStart)
		implements CustomPacketPayload {
	public static final Type<ExactCraftingAmountPayload> TYPE = new Type<>(ValdeDex.id("exact_crafting_amount"));

	public ExactCraftingAmountPayload {
		// Only plain decimal digits pass, so decoding rejects signs, spaces and empty strings
		// before the BigInteger parse.
		if (amount == null || !amount.matches("[0-9]+")) {
			throw new IllegalArgumentException("Invalid exact amount");
		}
	}

	public static final StreamCodec<FriendlyByteBuf, ExactCraftingAmountPayload> STREAM_CODEC =
		StreamCodec.of(
			(buffer, value) -> {
				buffer.writeVarInt(value.containerId());
				buffer.writeUtf(value.amount(), 1048576);
				buffer.writeBoolean(value.incomplete());
				buffer.writeBoolean(value.autoStart());
			},
			buffer -> new ExactCraftingAmountPayload(
				buffer.readVarInt(),
				buffer.readUtf(1048576),
				buffer.readBoolean(),
				buffer.readBoolean()
			)
		);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/**
	 * Runs on the receiver's main thread; payloads arriving while no player exists are dropped,
	 * not queued.
	 */
	public static void handle(ExactCraftingAmountPayload payload, IPayloadContext context) {
		context.enqueueWork(() -> {
			if (context.player() != null) handle(payload, context.player());
		});
	}

	/** The client shows the amount the server sent back; the server orders the amount the client typed. */
	public static void handle(ExactCraftingAmountPayload payload, Player player) {
		AbstractContainerMenu menu = player.containerMenu;
		// Ignored when the open menu no longer matches the packet's container id.
		if (menu.containerId != payload.containerId() || !(menu instanceof ExactCraftingMenuBridge bridge)) {
			return;
		}

		var amount = new BigInteger(payload.amount());
		if (player.level().isClientSide) bridge.valdedex$setInitialExactAmount(amount);
		else bridge.valdedex$confirmExact(amount, payload.incomplete(), payload.autoStart());
	}
}
