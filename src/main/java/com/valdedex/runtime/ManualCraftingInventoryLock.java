package com.valdedex.runtime;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Amounts held back from planning on a network inventory while a player crafts by hand: the
 * planner's simulation sees the stock minus these reservations.
 */
public final class ManualCraftingInventoryLock {
	/** Weak keys, so an unloaded network's inventory drops its reservations. */
	private static final Map<MEStorage, Map<AEKey, Long>> RESERVED = new WeakHashMap<>();

	private ManualCraftingInventoryLock() {
	}

	/** Reserves amount of key until the returned lock is closed. */
	public static AutoCloseable reserve(MEStorage inventory, AEKey key, long amount) {
		if (amount <= 0) return () -> {};
		change(inventory, key, amount);
		return new AutoCloseable() {
			private boolean closed;

			@Override
			public void close() {
				if (closed) return;
				closed = true;
				change(inventory, key, -amount);
			}
		};
	}

	private static synchronized void change(MEStorage inventory, AEKey key, long delta) {
		var reserved = RESERVED.computeIfAbsent(inventory, ignored -> new HashMap<>());
		long total = reserved.getOrDefault(key, 0L) + delta;
		if (total > 0) reserved.put(key, total); else reserved.remove(key);
		if (reserved.isEmpty()) RESERVED.remove(inventory);
	}

	/** A copy of the current reservations; empty when nothing is reserved. */
	public static synchronized Map<AEKey, Long> snapshotReservations(MEStorage inventory) {
		var reserved = RESERVED.get(inventory);
		return reserved == null ? Map.of() : Map.copyOf(reserved);
	}

	/** Takes the reservations out of stock, flooring each amount at zero. */
	public static void subtractReservations(MEStorage inventory, KeyCounter stock) {
		snapshotReservations(inventory).forEach((key, amount) -> {
			long left = stock.get(key) - amount;
			if (left > 0) stock.set(key, left); else stock.remove(key);
		});
	}
}
