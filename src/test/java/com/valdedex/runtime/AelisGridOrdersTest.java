/*
 * Builds a small ME network with one host crafting CPU and a provider whose pushes are recorded,
 * then submits a planned 4-stick job with no CPU chosen. The tests follow that job onto a managed
 * worker that takes the host's place in the CPU list, through a save and reload in which the order
 * comes back cold in `AelisOrderStore`, and through refunds of its held stock. `network()` and
 * `submitPlanned` must run in that order, and `restore` reloads configs after each test because
 * `submitPlanned` switches the planner on.
 */
package com.valdedex.runtime;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.service.CraftingService;

import com.valdedex.PlannerFixtures;
import com.valdedex.api.AelisPlannerControlApi;
import com.valdedex.runtime.AelisOrderStore.RefundResult;

import com.google.common.collect.Iterables;
import host.Launcher;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P9: planned jobs run on managed workers behind a host lease; orders survive a save as cold orders and are refunded. */
class AelisGridOrdersTest {
    private static final AEKey DIAMOND = key(Items.DIAMOND);
    private static final AEKey STICK = key(Items.STICK);

    /**
     * Bundles what each test needs after setup, with `pushed` as the log of patterns the provider
     * was asked to run.
     */
    private record Network(Launcher.World world, IGrid grid, CraftingService crafting, CraftingCPUCluster host,
            List<IPatternDetails> pushed) {}

    @AfterEach
    void restore() {
        Launcher.reloadConfigs();
    }

    /** A network at (4, 64, 4) with 10 diamonds, one crafting CPU and a provider of "1 diamond gives 2 sticks". */
    private static Network network() {
        var world = Launcher.newWorld();
        // The node has an empty listener and is put in the world at (4, 64, 4), which is where its
        // grid comes from.
        var node = GridHelper.createManagedNode(new Object(), (owner, gridNode) -> {}).setInWorldNode(true);
        node.create(world.level(), new BlockPos(4, 64, 4));
        var grid = node.getNode().getGrid();
        grid.getStorageService().getInventory().insert(DIAMOND, 10, Actionable.MODULATE, IActionSource.empty());
        var crafting = (CraftingService) grid.getCraftingService();
        // 4096 is the host's storage, which the worker must report as its own.
        var host = new CraftingCPUCluster(node.getNode(), 4096, 2, Component.literal("Host CPU"));
        crafting.addCpu(host);
        var pushed = new ArrayList<IPatternDetails>();
        crafting.addNode(node.getNode(), new PlannerFixtures.Provider(0,
                new PlannerFixtures.Pattern(stack(STICK, 2), stack(DIAMOND, 1))) {
            // `ArrayList.add` always returns `true`, so every push is accepted and logged.
            @Override public boolean pushPattern(IPatternDetails details, KeyCounter[] inputs) { return pushed.add(details); }
        });
        return new Network(world, grid, crafting, host, pushed);
    }

    /** Plans 4 sticks with the planner on and submits the plan with no CPU chosen, as the craft-confirm menu does. */
    private static ICraftingSubmitResult submitPlanned(Network network) throws Exception {
        AelisPlannerControlApi.setEnabled(true);
        // 4 sticks at 2 per diamond need 2 crafts, so 2 diamonds are taken from the 10 stored.
        var plan = network.crafting.beginCraftingCalculation(network.world.level(), null, STICK, 4,
                CalculationStrategy.REPORT_MISSING_ITEMS).get();
        // `null` CPU and `false` leave the CPU choice to the crafting service, as the
        // craft-confirm menu does.
        return network.crafting.submitJob(plan, null, null, false, IActionSource.ofPlayer(network.world.player()));
    }

    private static long stored(IGrid grid, AEKey key) {
        // `KeyCounter.get` returns 0 for a key it lacks, so a missing key reads as zero stored
        // rather than failing.
        return grid.getStorageService().getInventory().getAvailableStacks().get(key);
    }

    @Test
    void plannedJobWithNoCpuChosenRunsOnAWorkerWhileTheHostHoldsTheLease() throws Exception {
        var network = network();
        assertTrue(submitPlanned(network).successful());
        // The host runs the placeholder: one paper tagged with the lease ticket.
        assertNotNull(AelisCpuLease.ticketOf(network.host));
        // The CPU list shows the worker in the host's place, under the host's name and storage.
        var worker = Iterables.getOnlyElement(network.crafting.getCpus());
        assertNotSame(network.host, worker);
        assertTrue(worker.isBusy());
        assertEquals(network.host.getName(), worker.getName());
        assertEquals(4096, worker.getAvailableStorage());
        assertTrue(network.crafting.hasCpu(worker));
        // 10 - 2 = 8 diamonds are left on the network once the job holds its inputs.
        assertEquals(8, stored(network.grid, DIAMOND));
        // The worker ticks with the grid and pushes the pattern.
        network.world.tick(1);
        // One tick is enough for the worker to push the pattern once, using one of the 2 diamonds.
        assertEquals(1, network.pushed.size());
        assertSame(worker, Iterables.getOnlyElement(network.crafting.getCpus()));
        // Cancelling the worker returns its stock; the next tick releases the host.
        worker.cancelJob();
        network.world.tick(1);
        assertSame(network.host, Iterables.getOnlyElement(network.crafting.getCpus()));
        assertFalse(network.host.isBusy());
        // Cancelling returns the one unpushed diamond, so 8 + 1 = 9.
        assertEquals(9, stored(network.grid, DIAMOND));
    }

    /** Submits a planned job, saves the world and starts a new server on its saved data. */
    private static ServerLevel savedAndReloaded(Network network) throws Exception {
        assertTrue(submitPlanned(network).successful());
        MinecraftServer server = network.world.server();
        server.saveEverything(true, true, false);
        // The new server reads the saved data folder, so the level it returns sees only what was
        // written to disk.
        return new ServerLevel(new MinecraftServer(server.dataFolder()));
    }

    @Test
    void savingAndLoadingTheLevelBringsTheOrderBackCold() throws Exception {
        var network = network();
        var level = savedAndReloaded(network);
        var store = AelisOrderStore.get(level);
        var ticket = AelisCpuLease.ticketOf(network.host);
        assertEquals(List.of(ticket.toString()), store.recoverableTickets());
        assertFalse(store.bound(ticket));
        // The checkpoint's first inventory entry stores the diamond count under "#", which is 2
        // from the plan.
        assertEquals(2, store.checkpoint(ticket).getList("inventory", Tag.TAG_COMPOUND).getCompound(0).getLong("#"));
        // The host CPU comes back with its saved lease job; the next tick restores the order onto a worker.
        var saved = new CompoundTag();
        // The old host's NBT is written with the reloaded level's registries and read into a fresh
        // host on a new node, which rebuilds the host that reloading brings back.
        network.host.writeToNBT(saved, level.registryAccess());
        var node = GridHelper.createManagedNode(new Object(), (owner, gridNode) -> {}).setInWorldNode(true);
        node.create(level, new BlockPos(4, 64, 4));
        var host = new CraftingCPUCluster(node.getNode(), 4096, 2, Component.literal("Host CPU"));
        host.readFromNBT(saved, level.registryAccess());
        var crafting = (CraftingService) node.getNode().getGrid().getCraftingService();
        crafting.addCpu(host);
        // The order is bound to a worker on this tick, not when the host is added.
        level.tick();
        var worker = (CraftingCPUCluster) Iterables.getOnlyElement(crafting.getCpus());
        assertTrue(AelisManagedCpu.managed(worker) && worker.isBusy());
        // The worker starts with the 2 checkpointed diamonds.
        assertEquals(2, worker.craftingLogic.getInventory().list.get(DIAMOND));
        assertTrue(store.bound(ticket));
    }

    @Test
    void refundIntoANetworkThatTakesOnlyPartKeepsTheRest() throws Exception {
        var network = network();
        var store = AelisOrderStore.get(savedAndReloaded(network));
        var ticket = AelisCpuLease.ticketOf(network.host);
        var source = IActionSource.empty();
        // An unknown ticket is reported as not found without touching any storage.
        assertEquals(RefundResult.NOT_FOUND, store.refund(UUID.randomUUID(), network.grid.getStorageService().getInventory(), source));
        MEStorage takesOne = new MEStorage() {
            // Each insert accepts at most one unit.
            @Override public long insert(AEKey what, long amount, Actionable mode, IActionSource src) { return Math.min(1, amount); }
            @Override public Component getDescription() { return Component.literal("One slot"); }
        };
        // Of the 2 diamonds only 1 fits, so the order stays recoverable with the rest.
        assertEquals(RefundResult.REMAINDER, store.refund(ticket, takesOne, source));
        assertEquals(List.of(ticket.toString()), store.recoverableTickets());
        var full = network.grid.getStorageService().getInventory();
        // The remaining diamond goes into the network, so 8 + 1 = 9 and no ticket is left.
        assertEquals(RefundResult.COMPLETE, store.refund(ticket, full, source));
        assertEquals(9, stored(network.grid, DIAMOND));
        assertEquals(List.of(), store.recoverableTickets());
    }
}
