/*
 * Checks that a crafting plan with missing items can be started by force on a grid that holds one
 * stone and one crafting CPU, with a pattern turning one stone into one stick. A request for 4
 * sticks is first calculated with missing items reported, and AelisForcedPlan.prepare rewrites
 * that plan. The same request then goes through the amount and confirm menus. There, the normal
 * start is refused, while the forced start through the menu bridge occupies a CPU and uses up the
 * stored stone. Configs are reloaded after each test.
 */
package com.valdedex.runtime;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.security.IActionSource;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.service.CraftingService;
import appeng.menu.me.crafting.CraftAmountMenu;
import appeng.menu.me.crafting.CraftConfirmMenu;

import com.valdedex.PlannerFixtures;
import com.valdedex.ae2.ForceCraftingMenuBridge;
import com.valdedex.api.AelisPlannerControlApi;
import com.github.valdedex.integration.ae2.AelisBigIntegerCraftAmountsCarrier;

import host.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P10: a forced start submits a plan with missing items, its missing turned into emitted. */
class ForcedStartTest {
    @AfterEach
    void restore() {
        Launcher.reloadConfigs();
    }

    @Test
    void forcedStartTurnsMissingIntoEmitted() throws Exception {
        AelisPlannerControlApi.setEnabled(true);
        var stick = key(Items.STICK);
        var stone = key(Items.STONE);
        // A managed node created in the level at a block position gives the grid a real pivot
        // node; its owner is a bare Object and its listener does nothing.
        var managed = GridHelper.createManagedNode(new Object(), (owner, node) -> {}).setInWorldNode(true);
        managed.create(PlannerFixtures.LEVEL, new BlockPos(40, 64, 40));
        var terminal = new PlannerFixtures.Terminal(managed.getNode());
        var grid = terminal.node().getGrid();
        grid.getStorageService().getInventory().insert(stone, 1, Actionable.MODULATE, IActionSource.empty());
        var crafting = (CraftingService) grid.getCraftingService();
        crafting.addGlobalProvider(new PlannerFixtures.Provider(0, new PlannerFixtures.Pattern(stack(stick, 1), stack(stone, 1))));
        // Without a CPU cluster on the grid, neither start would have anything that could become
        // busy.
        crafting.addCpu(new CraftingCPUCluster(terminal.node(), 1_000_000, 1, Component.literal("CPU")));

        // REPORT_MISSING_ITEMS lets the calculation finish with a shortfall instead of failing: 4
        // sticks need 4 stone, 1 is stored, so 3 are missing.
        var plan = crafting.beginCraftingCalculation(PlannerFixtures.LEVEL, null, stick, 4,
                CalculationStrategy.REPORT_MISSING_ITEMS).get();
        var forced = AelisForcedPlan.prepare(plan);
        assertEquals(3, plan.missingItems().get(stone));
        // The forced plan lists the same 3 stone as emitted, so its missing set is empty and it is
        // no longer a simulation.
        assertEquals(3, forced.emittedItems().get(stone));
        assertTrue(forced.missingItems().isEmpty() && !forced.simulation());
        // The forced plan also carries missing amounts as BigInteger through the carrier
        // interface, and that copy must be empty as well.
        assertTrue(((AelisBigIntegerCraftAmountsCarrier) forced).valdedex$getBigIntegerMissingAmounts().isEmpty());

        var player = new ServerPlayer(PlannerFixtures.LEVEL, "forcer");
        // The menus run their own calculation for the same 4 sticks, separate from the plan
        // prepared above.
        CraftAmountMenu.open(player, terminal, stick, 4);
        ((CraftAmountMenu) player.containerMenu).confirm(4, false, false);
        var confirm = (CraftConfirmMenu) player.containerMenu;
        confirm.broadcastChanges();
        // An incomplete plan does not start the normal way.
        confirm.startJob();
        // No CPU is busy after the normal start, which shows the incomplete plan was refused.
        assertFalse(crafting.getCpus().stream().anyMatch(cpu -> cpu.isBusy()));

        ((ForceCraftingMenuBridge) confirm).valdedex$startForced();
        assertTrue(crafting.getCpus().stream().anyMatch(cpu -> cpu.isBusy()));
        // The one stored stone has been consumed by the forced job, leaving 0 in the cached
        // inventory.
        assertEquals(0, grid.getStorageService().getCachedInventory().get(stone));
    }
}
