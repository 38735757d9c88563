package com.valdedex.network;

import com.valdedex.ae2.ExactCraftingMenuBridge;

import java.math.BigInteger;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public record ExactCraftingAmountSyncPayload(int containerId, String amount) {
	public ExactCraftingAmountSyncPayload {
		// Only plain decimal digits pass, so decoding rejects signs, spaces and empty strings
		// before the BigInteger parse.
		if (amount == null || !amount.matches("[0-9]+")) {
			throw new IllegalArgumentException("Invalid exact amount");
		}
	}

	public static final PacketCodec<FriendlyByteBuf, ExactCraftingAmountSyncPayload> STREAM_CODEC =
		PacketCodec.of(
			(buffer, value) -> {
				buffer.m_130130_(value.containerId());
				buffer.m_130072_(value.amount(), 1048576);
			},
			buffer -> new ExactCraftingAmountSyncPayload(
				buffer.m_130242_(),
				buffer.m_130136_(1048576)
			)
		);

	public static void handle(ExactCraftingAmountSyncPayload payload, Player player) {
		AbstractContainerMenu menu = player.f_36096_;
		// Ignored off the client side, and when the open menu no longer matches the packet's
		// container id.
		if (!player.m_9236_().f_46443_ || menu.f_38840_ != payload.containerId() || !(menu instanceof ExactCraftingMenuBridge bridge)) {
			return;
		}

		bridge.valdedex$setInitialExactAmount(new BigInteger(payload.amount()));
	}
}
