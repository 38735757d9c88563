/*
 * Checks that, with the planner on, the crafting service keeps giving a key's patterns in the
 * order of its first priority sort even after a provider's priority changes, while with the
 * planner off the list is sorted again. Two providers offer stick patterns at priorities 5 and 1.
 * After the first lookup, the low provider is raised to 10.
 */
package com.valdedex.runtime;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.me.service.CraftingService;

import com.valdedex.PlannerFixtures;
import com.valdedex.api.AelisPlannerControlApi;

import host.Launcher;
import java.util.List;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** P6: with the planner on, a key's patterns keep the order of their first sort. */
class PatternSortCacheTest {
    @AfterEach
    void restore() {
        Launcher.reloadConfigs();
    }

    @Test
    void sortedPatternsAreReusedOnlyWhileThePlannerIsOn() {
        var stick = key(Items.STICK);
        var fromDiamond = new PlannerFixtures.Pattern(stack(stick, 4), stack(key(Items.DIAMOND), 1));
        var fromStone = new PlannerFixtures.Pattern(stack(stick, 2), stack(key(Items.STONE), 1));
        var high = new PlannerFixtures.Provider(5, fromDiamond);
        var low = new PlannerFixtures.Provider(1, fromStone);
        for (boolean planner : new boolean[] {true, false}) {
            AelisPlannerControlApi.setEnabled(planner);
            var crafting = (CraftingService) PlannerFixtures.grid().getCraftingService();
            // Priorities are reset at the start of each pass because the previous pass left the
            // low provider at 10.
            high.priority = 5;
            low.priority = 1;
            crafting.addGlobalProvider(high);
            crafting.addGlobalProvider(low);
            assertEquals(List.of(fromDiamond, fromStone), List.copyOf(crafting.getCraftingFor(stick)));
            low.priority = 10;
            // With the planner off, priority 10 now outranks 5, so the stone pattern comes first;
            // with it on, the cached first order stays.
            var expected = planner ? List.of(fromDiamond, fromStone) : List.of(fromStone, fromDiamond);
            assertEquals(expected, List.copyOf(crafting.getCraftingFor(stick)));
        }
    }
}
