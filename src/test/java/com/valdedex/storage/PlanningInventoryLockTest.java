package com.valdedex.storage;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.security.IActionSource;
import appeng.crafting.inv.ChildCraftingSimulationState;
import appeng.crafting.inv.NetworkCraftingSimulationState;

import com.valdedex.PlannerFixtures;
import com.valdedex.api.AelisPlannerControlApi;
import com.valdedex.config.PlannerIntegration;
import com.valdedex.runtime.ManualCraftingInventoryLock;

import host.Launcher;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P5: planning sees network stock minus manual reservations, with and without a planning snapshot. */
class PlanningInventoryLockTest {
    @AfterEach
    void restore() {
        Launcher.reloadConfigs();
    }

    @Test
    void simulationSeesStockMinusReservations() throws Exception {
        var iron = key(Items.IRON_INGOT);
        var stone = key(Items.STONE);
        var gold = key(Items.GOLD_INGOT);
        var grid = PlannerFixtures.grid(stack(iron, 10), stack(stone, 5), stack(gold, Long.MAX_VALUE));
        var storage = grid.getStorageService();
        AelisPlannerControlApi.setEnabled(true);
        try (var irons = ManualCraftingInventoryLock.reserve(storage.getInventory(), iron, 4);
                var stones = ManualCraftingInventoryLock.reserve(storage.getInventory(), stone, 5)) {
            // Outside a calculation the reservations are taken out of the copied stock.
            var copied = new NetworkCraftingSimulationState(storage, IActionSource.empty());
            assertEquals(6, copied.extract(iron, 100, Actionable.SIMULATE));
            assertTrue(copied.findFuzzyTemplates(stone).isEmpty());
            // A source offering Long.MAX_VALUE is infinite for every layer above the network.
            assertTrue(InfiniteStorageSupport.isInfinite(new ChildCraftingSimulationState(copied), gold));
            assertFalse(InfiniteStorageSupport.isInfinite(new ChildCraftingSimulationState(copied), iron));

            // Inside one, the storage service's planning index answers, with the same result.
            try (var planning = new PlannerIntegration.PlanningScope(true)) {
                var indexed = new NetworkCraftingSimulationState(storage, IActionSource.empty());
                assertEquals(6, indexed.extract(iron, 100, Actionable.SIMULATE));
                assertEquals(3, indexed.extract(iron, 3, Actionable.SIMULATE));
                assertTrue(indexed.findFuzzyTemplates(stone).isEmpty());
                assertFalse(indexed.findFuzzyTemplates(iron).isEmpty());
            }

            // A request of 10 iron with no pattern for it plans 6 from stock and 4 missing.
            var plan = grid.getCraftingService().beginCraftingCalculation(PlannerFixtures.LEVEL, null, iron, 10,
                    CalculationStrategy.REPORT_MISSING_ITEMS).get();
            assertEquals(6, plan.usedItems().get(iron));
            assertEquals(4, plan.missingItems().get(iron));
        }
        // Once released, the whole stock is visible again.
        assertEquals(10, new NetworkCraftingSimulationState(storage, IActionSource.empty())
                .extract(iron, 100, Actionable.SIMULATE));
    }
}
