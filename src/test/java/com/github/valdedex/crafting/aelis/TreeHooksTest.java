/*
 * Orders eight sticks twice through a grid whose crafting service counts stone lookups, first with
 * the planner switched on and then off, and compares the missing items, the exact missing amounts
 * and the calculation path of the two plans. plan switches the planner, builds an empty grid,
 * swaps in a fresh CountingService, registers one provider whose two patterns make sticks from
 * diamonds and diamonds from sticks, and blocks until the plan is done. Each run gets a new
 * service, so the lookup counts of the two runs are compared, not summed.
 */
package com.github.valdedex.crafting.aelis;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;
import appeng.me.Grid;
import appeng.me.service.CraftingService;

import com.valdedex.PlannerFixtures;
import com.valdedex.api.AelisPlannerControlApi;
import com.github.valdedex.integration.ae2.AelisBigIntegerCraftAmountsCarrier;
import com.github.valdedex.integration.ae2.AelisCalculationPath;
import com.github.valdedex.integration.ae2.AelisCalculationPathCarrier;

import host.Launcher;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P4: the planner's hooks in AE2's crafting tree, over a pattern loop and a key no pattern makes. */
class TreeHooksTest {
    /** Counts the pattern lookups of a grid's crafting service. */
    static class CountingService extends CraftingService {
        /**
         * Counts only calls for stone; lookups for any other key pass through uncounted.
         */
        int stoneLookups;

        CountingService(IGrid grid) {
            super(grid);
        }

        @Override
        public Collection<IPatternDetails> getCraftingFor(AEKey whatToCraft) {
            if (whatToCraft.equals(key(Items.STONE))) stoneLookups++;
            return super.getCraftingFor(whatToCraft);
        }
    }

    /**
     * Reloading the configs after each test restores settings changed during it before the next
     * test runs.
     */
    @AfterEach
    void restore() {
        Launcher.reloadConfigs();
    }

    /**
     * service is a one-element array used as an out-parameter, so the caller can read the lookup
     * count of the service this run used.
     */
    private static ICraftingPlan plan(boolean planner, CountingService[] service) throws Exception {
        AelisPlannerControlApi.setEnabled(planner);
        var grid = PlannerFixtures.grid();
        var crafting = new CountingService(grid);
        ((Grid) grid).setService(ICraftingService.class, crafting);
        var stick = key(Items.STICK);
        var diamond = key(Items.DIAMOND);
        var stone = key(Items.STONE);
        // Sticks from diamonds and two stone, diamonds back from sticks: a loop.
        crafting.addGlobalProvider(new PlannerFixtures.Provider(0,
                new PlannerFixtures.Pattern(stack(stick, 4), stack(diamond, 1), stack(stone, 1), stack(stone, 1)),
                new PlannerFixtures.Pattern(stack(diamond, 1), stack(stick, 2))));
        service[0] = crafting;
        // REPORT_MISSING_ITEMS returns a plan that lists what is missing instead of failing, and
        // get() blocks until the calculation ends.
        return crafting.beginCraftingCalculation(PlannerFixtures.LEVEL, null, stick, 8,
                CalculationStrategy.REPORT_MISSING_ITEMS).get();
    }

    @Test
    void plannerStopsLoopsAtAncestorsCachesMissesAndStagesMissing() throws Exception {
        var service = new CountingService[1];
        var planned = plan(true, service);
        // The ancestor check refuses the diamond pattern below sticks: two diamonds are missing.
        assertEquals(2, planned.missingItems().get(key(Items.DIAMOND)));
        assertEquals(0, planned.missingItems().get(key(Items.STICK)));
        // The grid is empty: eight sticks at four per craft need two crafts, each taking one
        // diamond and two stone, so two diamonds and 4 stone are missing.
        assertEquals(Map.of(key(Items.DIAMOND), BigInteger.TWO, key(Items.STONE), BigInteger.valueOf(4)),
                ((AelisBigIntegerCraftAmountsCarrier) planned).valdedex$getBigIntegerMissingAmounts());
        assertEquals(AelisCalculationPath.AELIS, ((AelisCalculationPathCarrier) planned).molecularmanipulator$getCalculationPath());
        // Read before the second run replaces service[0] with a new service.
        int cachedLookups = service[0].stoneLookups;

        // Trailing underscore because native is a Java keyword.
        var native_ = plan(false, service);
        // AE2's own check lets the loop go one level deeper, so sticks are missing instead.
        assertTrue(native_.missingItems().get(key(Items.STICK)) > 0);
        // AE2's own path leaves the exact missing-amount map empty.
        assertEquals(Map.of(), ((AelisBigIntegerCraftAmountsCarrier) native_).valdedex$getBigIntegerMissingAmounts());
        assertTrue(service[0].stoneLookups > cachedLookups, "misses are looked up again without the cache");
    }
}
