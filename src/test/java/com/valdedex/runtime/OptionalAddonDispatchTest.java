/*
 * Exercises how crafting jobs are dispatched to an optional parallel-crafting provider. A test
 * provider for one pattern, one diamond into two sticks, reports four parallel slots and records
 * each push: single pushes as 1 and batches as their craft count. One test runs a job on an addon
 * CPU with the planner on or off and with blocking mode set or not. Others check that two
 * fast-path classes leave a managed worker's job alone, and that a claim marks crafting logic as
 * externally owned. A last test loads a class while the newer integration package is hidden.
 */
package com.valdedex.runtime;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.ListCraftingInventory;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.service.CraftingService;

import cn.dancingsnow.neoecoae.api.me.ECOExternalCrafting;
import cn.dancingsnow.neoecoae.api.me.provider.ECOParallelCraftingProvider;
import cn.dancingsnow.neoecoae.integration.ae2.ECOExternalProviderBlocking;
import com.valdedex.PlannerFixtures;
import com.valdedex.api.AelisPlannerControlApi;

import host.Launcher;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.pedroksl.advanced_ae.common.cluster.AdvCraftingCPU;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P12: NeoECOAE parallel batches (through AdvancedAE's quantum CPU), its fast-path deferral and ownership marker. */
class OptionalAddonDispatchTest {
    private static final AEKey DIAMOND = key(Items.DIAMOND);
    private static final AEKey STICK = key(Items.STICK);
    /**
     * One diamond makes two sticks, so 10 sticks take 5 runs and 10 diamonds.
     */
    private static final IPatternDetails STICKS = new PlannerFixtures.Pattern(stack(STICK, 2), stack(DIAMOND, 1));

    /** An ECO provider with four parallel slots; it records batch sizes and single pushes (as 1). */
    static final class EcoProvider extends PlannerFixtures.Provider implements ECOParallelCraftingProvider {
        final List<Long> pushes = new ArrayList<>();

        EcoProvider() { super(0, STICKS); }
        /**
         * List.add always returns true, so every single push succeeds and is logged as 1.
         */
        @Override public boolean pushPattern(IPatternDetails details, KeyCounter[] inputs) { return pushes.add(1L); }
        @Override public int eco$getAvailableParallelSlots() { return 4; }
        @Override public boolean eco$pushPatternBatch(IPatternDetails pattern, KeyCounter[] inputs, long crafts, UUID jobId) {
            // A batch is accepted only when the first input holds exactly one diamond per craft,
            // so a batch of 4 needs 4 diamonds; on a mismatch it returns false and nothing is
            // recorded.
            return inputs[0].get(DIAMOND) == crafts && pushes.add(crafts);
        }
    }

    @AfterEach
    void restore() {
        Launcher.reloadConfigs();
    }

    /** Submits 10 sticks (5 runs) to a quantum CPU and ticks it twice. */
    private static List<Long> quantumCpuPushes(boolean planner, boolean blocking) throws Exception {
        AelisPlannerControlApi.setEnabled(planner);
        // Exactly 10 diamonds cover the 5 runs with none to spare.
        var grid = PlannerFixtures.grid(stack(DIAMOND, 10));
        var crafting = (CraftingService) grid.getCraftingService();
        var provider = new EcoProvider();
        crafting.addGlobalProvider(provider);
        // Blocking mode is set on this provider instance only.
        ECOExternalProviderBlocking.setEnabled(provider, blocking);
        var plan = crafting.beginCraftingCalculation(PlannerFixtures.LEVEL, null, STICK, 10,
                CalculationStrategy.REPORT_MISSING_ITEMS).get();
        // The crafting logic of a fresh addon CPU is driven directly, tick by tick, with no
        // cluster built in a world.
        var logic = new AdvCraftingCPU().craftingLogic;
        assertTrue(logic.trySubmitJob(grid, plan, IActionSource.empty(), null).successful());
        // Each call may push up to 8 patterns, which is more than the 4 free slots, so the
        // provider's slots are the limit.
        int first = logic.executeCrafting(8, crafting, grid.getEnergyService(), PlannerFixtures.LEVEL);
        int second = logic.executeCrafting(8, crafting, grid.getEnergyService(), PlannerFixtures.LEVEL);
        // With the planner on and blocking off, the first tick pushes one batch of 4 and the
        // second pushes the remaining run. In every other case each tick pushes a single run, so
        // only 2 of the 5 runs are done after two ticks.
        assertEquals(List.of(first, second), planner && !blocking ? List.of(4, 1) : List.of(1, 1));
        return provider.pushes;
    }

    @Test
    void plannedJobOnAQuantumCpuGoesToNeoEcoInOneBatchOfTheFreeSlots() throws Exception {
        // 5 runs: a batch of the 4 free slots, then the last single run on the CPU's own loop.
        assertEquals(List.of(4L, 1L), quantumCpuPushes(true, false));
        // A provider in blocking mode, or a plan not made by the planner, gets single runs only.
        assertEquals(List.of(1L, 1L), quantumCpuPushes(true, true));
        assertEquals(List.of(1L, 1L), quantumCpuPushes(false, false));
    }

    @Test
    void ecoFastPathsDeferManagedWorkersToTheStandardLoop() {
        IGrid grid = PlannerFixtures.grid();
        var crafting = (CraftingService) grid.getCraftingService();
        var provider = new EcoProvider();
        crafting.addGlobalProvider(provider);
        var host = new CraftingCPUCluster(grid.getPivot(), 4096, 1, Component.literal("Host"));
        var worker = AelisManagedCpu.create(grid, host, () -> {});
        // The two fast-path classes come from different packages; the older one also takes the CPU
        // as an argument.
        var newer = new cn.dancingsnow.neoecoae.grid.crafting.execution.external.ECOExternalCpuFastPath();
        var older = new cn.dancingsnow.neoecoae.crafting.execution.ECOExternalCpuFastPath();
        for (var cpu : List.of(worker, host)) {
            ListCraftingInventory stock = cpu.craftingLogic.getInventory();
            // Both fast paths draw from the same 6 diamonds, one per run, which is exactly enough
            // for the host's two batches of 3.
            stock.list.add(DIAMOND, 6);
            // Map.of is wrapped in a HashMap so the fast path gets a mutable map of pending runs.
            int viaNewer = newer.execute(new HashMap<>(Map.of(STICKS, 3L)), stock, 8, crafting, grid.getEnergyService(),
                    PlannerFixtures.LEVEL);
            int viaOlder = older.execute(cpu, new HashMap<>(Map.of(STICKS, 3L)), stock, 8, crafting, grid.getEnergyService(),
                    PlannerFixtures.LEVEL);
            // The worker's job is left to the standard loop; the host's runs go to ECO in batches of 3.
            assertEquals(cpu == worker ? List.of(0, 0) : List.of(3, 3), List.of(viaNewer, viaOlder));
        }
    }

    @Test
    void logicThatNeoEcoClaimsCountsAsExternallyOwned() {
        // Two separate logic instances are used, and only the one passed to claim is reported as
        // owned.
        var claimed = new CraftingCPUCluster(BlockPos.ZERO, BlockPos.ZERO).craftingLogic;
        ECOExternalCrafting.claim(claimed);
        assertTrue(AelisJobBatchDispatch.externallyOwned(claimed));
        assertFalse(AelisJobBatchDispatch.externallyOwned(new CraftingCPUCluster(BlockPos.ZERO, BlockPos.ZERO).craftingLogic));
    }

    @Test
    void neoEcoBeforeItsIntegrationPackageIsFoundThroughItsCompatPackage() throws Exception {
        var newer = "cn.dancingsnow.neoecoae.integration.ae2.ECOExternalProviderBlocking";
        // With the platform loader as parent, the project's classes are not found by delegation,
        // so each one goes through this findClass and the refusal of the newer class takes effect.
        try (var older = new URLClassLoader(new URL[] {Path.of("target/classes").toUri().toURL()},
                ClassLoader.getPlatformClassLoader()) {
            @Override protected Class<?> findClass(String name) throws ClassNotFoundException {
                if (name.equals(newer)) throw new ClassNotFoundException(name);
                return super.findClass(name);
            }
        }) {
            // NeoEcoParallelBatch is loaded again inside this loader; its static api method, made
            // accessible through reflection, must still return a value without the newer package.
            var api = older.loadClass(NeoEcoParallelBatch.class.getName()).getDeclaredMethod("api");
            api.setAccessible(true);
            assertNotNull(api.invoke(null));
        }
    }
}
