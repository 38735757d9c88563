/*
 * Compares the crafting preview entries for 1000 sticks with the planner on and off, against a
 * grid holding 100 stone, an emitable torch and two patterns. `preview` rebuilds the whole grid on
 * each call, so the two runs share nothing but the config switch, which `restore` resets after
 * each test.
 */
package com.valdedex.runtime;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.security.IActionSource;
import appeng.me.service.CraftingService;
import appeng.menu.me.crafting.CraftingPlanSummary;
import appeng.menu.me.crafting.CraftingPlanSummaryEntry;

import com.valdedex.PlannerFixtures;
import com.valdedex.api.AelisPlannerControlApi;

import host.Launcher;
import java.util.List;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P7: the crafting preview of a planned request, from the plan's own totals. */
class CraftingPreviewSummaryTest {
    @AfterEach
    void restore() {
        Launcher.reloadConfigs();
    }

    private static List<CraftingPlanSummaryEntry> preview(boolean planner) throws Exception {
        AelisPlannerControlApi.setEnabled(planner);
        var stick = key(Items.STICK);
        var diamond = key(Items.DIAMOND);
        var stone = key(Items.STONE);
        var torch = key(Items.TORCH);
        // The stick pattern takes one diamond and one torch for 4 sticks, and the diamond pattern
        // takes 2 stone, so 1000 sticks need 250 diamonds, 250 torches and 500 stone. With 100
        // stone stored, 400 are missing.
        var grid = PlannerFixtures.grid(stack(stone, 100));
        var crafting = (CraftingService) grid.getCraftingService();
        // Nothing holds torches, so they can only come from emission.
        crafting.setEmitable(torch);
        crafting.addGlobalProvider(new PlannerFixtures.Provider(0,
                new PlannerFixtures.Pattern(stack(stick, 4), stack(diamond, 1), stack(torch, 1)),
                new PlannerFixtures.Pattern(stack(diamond, 1), stack(stone, 2))));
        var plan = crafting.beginCraftingCalculation(PlannerFixtures.LEVEL, null, stick, 1000,
                CalculationStrategy.REPORT_MISSING_ITEMS).get();
        // Each entry is read as key, missing, stored and crafted, so stone is 400 missing, 100
        // stored and 0 crafted.
        return CraftingPlanSummary.fromJob(grid, IActionSource.empty(), plan).getEntries();
    }

    @Test
    void previewListsEveryRowWithTheMissingAmount() throws Exception {
        var stick = key(Items.STICK);
        var diamond = key(Items.DIAMOND);
        var stone = key(Items.STONE);
        var torch = key(Items.TORCH);
        // Emitted torches count as stored and as crafted in the planner's preview.
        assertEquals(List.of(
                new CraftingPlanSummaryEntry(diamond, 0, 0, 250),
                new CraftingPlanSummaryEntry(stick, 0, 0, 1000),
                new CraftingPlanSummaryEntry(stone, 400, 100, 0),
                new CraftingPlanSummaryEntry(torch, 0, 250, 250)), preview(true));
        // AE2's own preview counts them as crafted only.
        assertEquals(new CraftingPlanSummaryEntry(torch, 0, 0, 250), preview(false).get(3));
    }
}
