package com.valdedex.network;

import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

final class ClientNetworkHandler {
	private ClientNetworkHandler() {
	}

	/**
	 * Payloads arriving while no local player exists are dropped, not queued.
	 */
	static <T> void accept(T payload, BiConsumer<T, Player> handler) {
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player != null) {
			handler.accept(payload, player);
		}
	}
}
