/*
 * Keeps per-ticket crafting orders in the overworld's saved data: live entries bind a running
 * CraftingCPUCluster worker, cold entries hold its NBT checkpoint, and refund entries hold
 * inventory lists still being returned to ME storage. track moves a ticket from cold to live or
 * creates it, detach snapshots the worker back into cold, and refund drains a cold order's
 * "inventory" list into a destination and keeps whatever was not accepted. save writes live
 * workers as fresh snapshots next to the cold checkpoints. load reads every order back as cold, so
 * after a reload no worker is bound until track is called again.
 */
package com.valdedex.runtime;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/** Server-global durable registry. Live records hold running workers; cold records hold persisted checkpoints. */
public final class AelisOrderStore extends SavedData {
	/**
	 * Key under which the overworld's data storage files this store.
	 */
	private static final String NAME = "valdedex_aelis_orders";
	/**
	 * Creates an empty store when nothing is saved, otherwise rebuilds one through load.
	 */
	private static final Factory<AelisOrderStore> FACTORY =
			new Factory<>(AelisOrderStore::new, AelisOrderStore::load);
	/**
	 * Lease and anchor stay fixed while state is swapped: a worker for live orders, a checkpoint
	 * tag for cold ones; withState is how track and detach move an order between the two maps.
	 */
	private record Order<T>(CompoundTag lease, GlobalPos anchor, T state) {
		<U> Order<U> withState(U state) { return new Order<>(lease, anchor, state); }
	}
	private final Map<UUID, Order<CraftingCPUCluster>> live = new HashMap<>();
	private final Map<UUID, Order<CompoundTag>> cold = new HashMap<>();
	/**
	 * Once a ticket's inventory is copied here it has been removed from cold, so it is never in
	 * both.
	 */
	private final Map<UUID, ListTag> refunds = new HashMap<>();
	/**
	 * Set for the whole insert loop, so a refund call made while one is running returns NOT_FOUND
	 * instead of draining the same list.
	 */
	private boolean refunding;
	/**
	 * Needed to write worker snapshots in detach and to decode item keys in refund; both get and
	 * load set it.
	 */
	private HolderLookup.Provider registries;

	private AelisOrderStore() {}

	public static AelisOrderStore get(ServerLevel level) {
		// Every level resolves to the overworld's storage, so the server has one store whichever
		// level is passed.
		ServerLevel overworld = level.getServer().overworld();
		AelisOrderStore store = overworld.getDataStorage().computeIfAbsent(FACTORY, NAME);
		store.registries = overworld.registryAccess();
		return store;
	}

	public boolean isEmpty() { return live.isEmpty() && cold.isEmpty() && refunds.isEmpty(); }
	public boolean hasColdOrders() { return !cold.isEmpty(); }
	/**
	 * Refund-only tickets are not counted by contains or bound.
	 */
	public boolean contains(UUID ticket) { return live.containsKey(ticket) || cold.containsKey(ticket); }
	public boolean bound(UUID ticket) { return live.containsKey(ticket); }

	/**
	 * Calling again with the same worker does nothing and a different worker throws; when a cold
	 * entry exists, its stored lease and anchor win and the arguments are ignored.
	 */
	public void track(UUID ticket, CraftingCPUCluster worker, CompoundTag lease, GlobalPos anchor) {
		Objects.requireNonNull(worker);
		Order<CraftingCPUCluster> current = live.get(ticket);
		if (current != null) {
			if (current.state() != worker) throw new IllegalStateException("AELIS order already bound: " + ticket);
			return;
		}
		// Removing from cold before inserting into live keeps each ticket in at most one of the
		// two maps.
		Order<CompoundTag> cached = cold.remove(ticket);
		live.put(ticket, cached == null
				? new Order<>(lease.copy(), GlobalPos.of(anchor.dimension(), anchor.pos().immutable()), worker)
				: cached.withState(worker));
		setDirty();
	}

	/**
	 * Only cold orders have a checkpoint; a copy is returned so callers cannot alter the stored
	 * tag.
	 */
	public @Nullable CompoundTag checkpoint(UUID ticket) {
		Order<CompoundTag> order = cold.get(ticket);
		return order == null ? null : order.state().copy();
	}
	public @Nullable CompoundTag lease(UUID ticket) {
		Order<?> order = find(ticket); return order == null ? null : order.lease().copy();
	}
	public @Nullable GlobalPos anchor(UUID ticket) {
		Order<?> order = find(ticket); return order == null ? null : order.anchor();
	}
	private @Nullable Order<?> find(UUID ticket) {
		Order<CraftingCPUCluster> live = this.live.get(ticket);
		return live != null ? live : cold.get(ticket);
	}

	/**
	 * Only cold orders are matched, so a live order at the same anchor is not listed.
	 */
	public List<UUID> ticketsAt(GlobalPos anchor) {
		ArrayList<UUID> result = new ArrayList<>();
		cold.forEach((ticket, order) -> {
			if (order.anchor().equals(anchor)) result.add(ticket);
		});
		return result;
	}

	public void detach(UUID ticket) { detach(ticket, null); }
	/**
	 * Does nothing unless the ticket is live; the worker is snapshotted before removal, and a
	 * non-null lease replaces the stored one.
	 */
	public void detach(UUID ticket, @Nullable CompoundTag lease) {
		Order<CraftingCPUCluster> order = live.get(ticket);
		if (order == null) return;
		CompoundTag checkpoint = snapshot(order.state(), registries);
		cold.put(ticket, lease == null ? order.withState(checkpoint) : new Order<>(lease.copy(), order.anchor(), checkpoint));
		live.remove(ticket);
		setDirty();
	}

	public void forget(UUID ticket) {
		// The cold map is checked only when live had no entry, which is enough because a ticket is
		// never in both; refunds are not touched.
		if (live.remove(ticket) != null || cold.remove(ticket) != null) setDirty();
	}

	public enum RefundResult { NOT_FOUND, COMPLETE, REMAINDER }

	public List<String> recoverableTickets() {
		return Stream.concat(cold.keySet().stream(), refunds.keySet().stream())
				.map(UUID::toString).sorted().toList();
	}

	/** Stores "#" beside each item key; failed inserts leave the durable record partial. */
	public RefundResult refund(UUID ticket, MEStorage destination, IActionSource source) {
		if (refunding) return RefundResult.NOT_FOUND;
		ListTag inventory = refunds.get(ticket);
		if (inventory == null) {
			Order<CompoundTag> order = cold.get(ticket);
			if (order == null) return RefundResult.NOT_FOUND;
			// The list is copied so the cold checkpoint is not changed, and the ticket moves from
			// cold to refunds before any insert, so a save mid-refund records the remaining items
			// rather than the order.
			inventory = order.state().getList("inventory", Tag.TAG_COMPOUND).copy();
			refunds.put(ticket, inventory);
			cold.remove(ticket);
			setDirty();
		}
		refunding = true;
		try {
			// Walking backward lets remove(i) run without shifting entries not yet visited.
			for (int i = inventory.size() - 1; i >= 0; i--) {
				CompoundTag tag = inventory.getCompound(i);
				// A missing "#" reads as 0, so such entries are dropped as already refunded.
				long amount = tag.getLong("#");
				if (amount <= 0) {
					inventory.remove(i);
					setDirty();
					continue;
				}
				AEKey key = AEKey.fromTagGeneric(registries, tag);
				// An undecodable key stays in the list, so the call reports REMAINDER.
				if (key == null) continue;
				long accepted = destination.insert(key, amount, Actionable.MODULATE, source);
				// Example: amount 64 and accepted 40 leave "#" at 24 and the result is REMAINDER;
				// accepting all 64 removes the entry.
				long inserted = Math.min(amount, accepted);
				if (inserted <= 0) continue;
				if (inserted == amount) inventory.remove(i); else tag.putLong("#", amount - inserted);
				setDirty();
			}
			if (!inventory.isEmpty()) return RefundResult.REMAINDER;
			refunds.remove(ticket);
			setDirty();
			return RefundResult.COMPLETE;
		} finally {
			refunding = false;
		}
	}

	// Live workers are snapshotted on every save, so the store stays dirty while any are tracked.
	@Override public boolean isDirty() { return !live.isEmpty() || super.isDirty(); }

	@Override
	public CompoundTag save(CompoundTag root, HolderLookup.Provider registries) {
		ListTag orders = new ListTag();
		// Live workers are snapshotted now; live and cold orders go into the same "orders" list
		// with no marker telling them apart.
		live.forEach((ticket, order) -> orders.add(encode(ticket, order, snapshot(order.state(), registries))));
		cold.forEach((ticket, order) -> orders.add(encode(ticket, order, order.state())));
		root.put("orders", orders);
		ListTag durableRefunds = new ListTag();
		refunds.forEach((ticket, inventory) -> {
			CompoundTag tag = new CompoundTag();
			tag.putUUID("ticket", ticket);
			tag.put("inventory", inventory.copy());
			durableRefunds.add(tag);
		});
		root.put("refunds", durableRefunds);
		return root;
	}

	private static CompoundTag snapshot(CraftingCPUCluster worker, HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag(); worker.writeToNBT(tag, registries); return tag;
	}

	private static CompoundTag encode(UUID ticket, Order<?> order, CompoundTag checkpoint) {
		CompoundTag entry = new CompoundTag();
		entry.putUUID("ticket", ticket);
		entry.put("lease", order.lease());
		// Throws if the anchor cannot be encoded.
		entry.put("anchor", GlobalPos.CODEC.encodeStart(NbtOps.INSTANCE, order.anchor()).getOrThrow());
		entry.put("worker", checkpoint);
		return entry;
	}

	/**
	 * Every saved order comes back as cold, whatever it was when saved.
	 */
	static AelisOrderStore load(CompoundTag root, HolderLookup.Provider registries) {
		AelisOrderStore store = new AelisOrderStore();
		store.registries = registries;
		ListTag orders = root.getList("orders", Tag.TAG_COMPOUND);
		for (int i = 0; i < orders.size(); i++) {
			CompoundTag entry = orders.getCompound(i);
			GlobalPos anchor = GlobalPos.CODEC.parse(NbtOps.INSTANCE, entry.get("anchor")).getOrThrow();
			store.cold.put(entry.getUUID("ticket"), new Order<>(entry.getCompound("lease"), anchor, entry.getCompound("worker")));
		}
		ListTag durableRefunds = root.getList("refunds", Tag.TAG_COMPOUND);
		for (int i = 0; i < durableRefunds.size(); i++) {
			CompoundTag entry = durableRefunds.getCompound(i);
			store.refunds.put(entry.getUUID("ticket"), entry.getList("inventory", Tag.TAG_COMPOUND));
		}
		return store;
	}
}
