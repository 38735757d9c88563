package com.valdedex.runtime;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.crafting.CraftingLink;
import appeng.crafting.execution.CraftingCpuLogic;
import appeng.crafting.execution.CraftingSubmitResult;
import appeng.me.InWorldGridNode;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.service.CraftingService;

import com.valdedex.api.AelisCpuExecutionApi;
import com.valdedex.api.AelisExactCraftingPlanApi;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks AEÆlis orders that run on managed replacement CPUs in place of a grid's physical crafting CPUs.
 *
 * <p>Each order leases a physical host CPU; the user-facing CPU list shows the replacement worker instead of the
 * host. Orders are persisted in an {@link AelisOrderStore} so they can be checkpointed when their host disappears
 * and restored when a matching host or anchor position is seen again.
 */
public final class AelisGridOrders {
    private final IGrid grid;
    private final CraftingService service;
    private record Active(ICraftingCPU host, AelisCpuLease lease, CraftingCPUCluster worker) {
    }
    private final List<Active> active = new CopyOnWriteArrayList<>();
    private final IdentityHashMap<ICraftingCPU, CraftingCPUCluster> replacements = new IdentityHashMap<>();
    private final Map<UUID, AelisCpuLease> recovery = new HashMap<>();
    private boolean inspecting;
    private AelisOrderStore store;
    public AelisGridOrders(IGrid grid, CraftingService service) {
        this.grid = grid;
        this.service = service;
    }
    public @Nullable ICraftingSubmitResult submit(ICraftingPlan plan, ICraftingRequester requester,
            ICraftingCPU target, IActionSource source, BiFunction<ICraftingPlan, ICraftingRequester, ICraftingSubmitResult> submitHost) {
        // A managed worker can never be a submission target, so it always reports itself busy.
        if (target instanceof CraftingCPUCluster cluster && AelisManagedCpu.managed(cluster)) return CraftingSubmitResult.CPU_BUSY;
        // A null result leaves the submission to the caller; simulations, plans not made by AEÆlis
        // and plans without patterns are not taken here.
        if (plan.simulation() || !AelisJobBatchDispatch.planned(plan) || plan.patternTimes().isEmpty()) return null;
        // Plans that need exact execution, or a target CPU that already runs its own or plain
        // logic, also stay on the normal path.
        if (target != null && integrated(target) || AelisExactCraftingPlanApi.executionRequirement(plan).requiresExactExecution()) {
            return null;
        }
        IGridNode node = grid.getPivot();
        if (node == null) return CraftingSubmitResult.CPU_OFFLINE;
        // Fall back to the first grid node that has a world position when the pivot has none.
        GlobalPos anchor = position(node);
        if (anchor == null) for (IGridNode candidate : grid.getNodes()) if ((anchor = position(candidate)) != null) break;
        if (anchor == null) return CraftingSubmitResult.CPU_OFFLINE;
        // Resolve the store before binding, because bind and forget read the field directly and
        // would fail while it is still unset.
        var ledger = store();
        var lease = new AelisCpuLease(UUID.randomUUID(), grid);
        // Submit a reservation job to a host CPU through AE2, then run the real job on a managed replacement CPU.
        var reserved = submitHost.apply(lease.plan(plan.bytes()), lease);
        if (!reserved.successful()) return reserved;
        var reservedLink = reserved.link();
        // A successful reservation without a link cannot be attached to the lease.
        if (reservedLink == null) throw new IllegalStateException("CPU accepted requester job without returning its link");
        lease.attach(reservedLink);
        // Any path that ends without keeping the order, including an exception, releases the host
        // reservation in the outer finally.
        boolean kept = false;
        try {
            ICraftingCPU current = null;
            // Only real hosts are scanned here; the accepting host is the one whose ticket matches
            // this lease.
            for (var cpu : physical()) {
                if (lease.ticket.equals(AelisCpuLease.ticketOf(cpu))) { current = cpu; break; }
            }
            // No host carries the ticket, so the lease is released and nothing is bound.
            if (current == null) return CraftingSubmitResult.CPU_OFFLINE;
            // Worker changes mark the order store dirty so the order is saved.
            var replacement = AelisManagedCpu.create(grid, current, ledger::setDirty);
            var order = new Active(current, lease, replacement);
            bind(order, anchor);
            try {
                // The real plan runs on the replacement while the host stays reserved.
                return replacement.submitJob(grid, plan, source, requester);
            } finally {
                // Keep the order only if the replacement holds a job or stored items.
                kept = replacement.craftingLogic.hasJob() || !replacement.craftingLogic.getInventory().list.isEmpty();
                if (!kept) forget(order);
            }
        } finally {
            if (!kept) lease.release();
        }
    }
    /**
     * Returns whether the CPU already owns its execution or runs AE2's plain crafting logic.
     */
    private static boolean integrated(ICraftingCPU cpu) {
        // The class comparison is exact, so a subclass of CraftingCpuLogic does not count as plain
        // logic.
        return AelisCpuExecutionApi.ownsExecution(cpu) || cpu instanceof CraftingCPUCluster worker && (
                AelisJobBatchDispatch.externallyOwned(worker.craftingLogic) || worker.craftingLogic.getClass() == CraftingCpuLogic.class
        );
    }
    private AelisOrderStore store() {
        // Cached on first use from the pivot's level; this needs a pivot.
        if (store == null) store = AelisOrderStore.get(grid.getPivot().getLevel());
        return store;
    }
    private ImmutableSet<ICraftingCPU> physical() {
        // While set, visible() lists host CPUs instead of their replacements, so tickets are
        // matched against the real hosts.
        inspecting = true;
        try {
            return service.getCpus();
        } finally {
            inspecting = false;
        }
    }
    /** Replaces leased host CPUs with their managed workers in the user-facing CPU list. */
    public ImmutableSet<ICraftingCPU> visible(ImmutableSet<ICraftingCPU> fromService) {
        // With no orders, the service's set is returned unchanged.
        if (active.isEmpty() && !inspecting) return fromService;
        var visible = ImmutableSet.<ICraftingCPU>builder();
        for (var cpu : fromService) {
            // Managed workers are never listed on their own.
            if (cpu instanceof CraftingCPUCluster worker && AelisManagedCpu.managed(worker)) continue;
            // Hosts without a replacement are listed as they are.
            var current = inspecting ? null : replacements.get(cpu);
            visible.add(current != null ? current : cpu);
        }
        return visible.build();
    }
    /**
     * IdentityHashMap compares values by reference, so only the exact worker instance matches.
     */
    public boolean contains(ICraftingCPU cpu) { return replacements.containsValue(cpu); }
    private void bind(Active order, GlobalPos anchor) {
        store.track(order.lease.ticket, order.worker, order.lease.save(), anchor);
        active.add(order);
        replacements.put(order.host, order.worker);
    }
    private void forget(Active order) {
        active.remove(order);
        // The two-argument remove only drops the entry while this host still maps to this worker,
        // so a newer binding for the same host survives.
        replacements.remove(order.host, order.worker);
        store.forget(order.lease.ticket);
    }
    private static @Nullable GlobalPos position(IGridNode node) {
        var pos = node instanceof InWorldGridNode inWorld ? inWorld.getLocation()
                : node.getOwner() instanceof BlockEntity owner ? owner.getBlockPos() : null;
        return pos == null ? null : GlobalPos.of(node.getLevel().dimension(), pos);
    }
    /**
     * Updates active orders against the grid's current physical CPUs, checkpoints orders whose host is gone and
     * restores stored orders whose host or anchor is found.
     */
    public void reconcile(Set<CraftingCPUCluster> visibleClusters) {
        var store = store();
        // Nothing is running, pending or stored, so there is nothing to reconcile.
        if (active.isEmpty() && recovery.isEmpty() && !store.hasColdOrders()) return;
        var cpus = physical();
        // The list is copy-on-write, so removing orders inside this loop is allowed and the loop
        // runs over a snapshot.
        for (var order : active) {
            boolean current = cpus.contains(order.host);
            boolean owns = current && order.lease.ticket.equals(AelisCpuLease.ticketOf(order.host));
            // A host that vanished while the lease is still running is checkpointed for later
            // recovery. If the lease has ended, the order falls through and its worker is
            // cancelled.
            if (!current && !order.lease.ended()) {
                checkpoint(order, visibleClusters);
                replacements.remove(order.host, order.worker);
                active.remove(order);
                continue;
            }
            // Cancel the worker once its host no longer holds the lease or the lease has ended.
            if (!owns || order.lease.ended()) order.worker.cancelJob();
            // The order is finished once the worker is idle and holds no items; the host is then
            // released.
            if (!order.worker.isBusy() && order.worker.craftingLogic.getInventory().list.isEmpty()) {
                order.lease.release();
                visibleClusters.remove(order.worker);
                store.forget(order.lease.ticket);
                replacements.remove(order.host, order.worker);
                active.remove(order);
            } else {
                visibleClusters.add(order.worker);
            }
        }
        // A pending lease whose stored order was forgotten is released and dropped.
        recovery.values().removeIf(lease -> {
            if (store.contains(lease.ticket)) return false;
            lease.release();
            return true;
        });
        // No stored order is waiting to be restored, so pending recovery leases are discarded.
        if (!store.hasColdOrders()) { recovery.clear(); return; }
        for (var host : cpus) {
            var ticket = AelisCpuLease.ticketOf(host);
            // A host still carrying the ticket of a stored, unbound order gets that order restored
            // onto it.
            if (ticket == null || !store.contains(ticket) || store.bound(ticket)) continue;
            var lease = new AelisCpuLease(ticket, grid);
            lease.restore(store.lease(ticket), service);
            restore(lease, host, visibleClusters, false);
        }
        // Every 40 ticks, collect stored orders anchored at this grid's node positions.
        if (store.hasColdOrders() && grid.getPivot().getLevel().getGameTime() % 40L == 0L) {
            for (var candidate : grid.getNodes()) {
                var position = position(candidate);
                if (position == null) continue;
                // computeIfAbsent keeps one lease per ticket across scans.
                for (var ticket : store.ticketsAt(position)) recovery.computeIfAbsent(ticket, id -> {
                    var lease = new AelisCpuLease(id, grid);
                    lease.restore(store.lease(id), service);
                    return lease;
                });
            }
        }
        recovery.values().removeIf(lease -> {
            // Entries that were restored or forgotten in the meantime are dropped.
            if (!store.contains(lease.ticket) || store.bound(lease.ticket)) return true;
            // A lease that is still running waits for its host to reappear.
            if (!lease.ended()) return false;
            // An ended order without a host is restored onto a detached cluster and cancelled.
            restore(lease, new CraftingCPUCluster(BlockPos.ZERO, BlockPos.ZERO), visibleClusters, true);
            return true;
        });
    }
    private void restore(AelisCpuLease lease, ICraftingCPU host, Set<CraftingCPUCluster> visibleClusters, boolean detached) {
        var nbt = store.checkpoint(lease.ticket);
        // Without checkpoint data there is nothing to rebuild.
        if (nbt == null) return;
        var worker = AelisManagedCpu.create(grid, host, store::setDirty);
        worker.readFromNBT(nbt, grid.getPivot().getLevel().registryAccess());
        var order = new Active(host, lease, worker);
        bind(order, store.anchor(lease.ticket));
        // Restored orders are cancelled when they have no real host or their lease has already
        // ended.
        if (detached || lease.ended()) worker.cancelJob();
        visibleClusters.add(worker);
    }
    private void checkpoint(Active order, Set<CraftingCPUCluster> visibleClusters) {
        // The stored order keeps its data but becomes unbound, which makes it a cold order for
        // restoration.
        store.detach(order.lease.ticket, order.lease.save());
        recovery.put(order.lease.ticket, order.lease);
        // Keep the link itself but withdraw its nexus access.
        if (order.worker.craftingLogic.getLastLink() instanceof CraftingLink link) link.setNexus(null);
        visibleClusters.remove(order.worker);
    }
    /** Checkpoints all active orders and clears the in-memory tracking. */
    public void detach(Set<CraftingCPUCluster> visibleClusters) {
        for (var order : active) checkpoint(order, visibleClusters);
        // Checkpointed leases stay in the store, which restores them later; they are not released
        // here.
        active.clear(); replacements.clear(); recovery.clear();
    }
}
