/*
 * Checks that ae2ct's `RecipeHelper.fromCraftingPlan` turns a plan's pattern times into recipes,
 * and that a pattern whose outputs throw yields an empty list rather than an exception. A
 * reflective proxy stands in for the plan and answers only `patternTimes`, so the helper sees
 * nothing else of the plan.
 */
package com.valdedex.runtime;

import static com.valdedex.PlannerFixtures.key;
import static com.valdedex.PlannerFixtures.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.GenericStack;

import com.neuvillette.ae2ct.api.RecipeHelper;
import com.valdedex.PlannerFixtures;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** P12: ae2ct's recipe list of a plan is cleared, not thrown, when collecting a recipe fails. */
class Ae2CraftingTreeRecipeTest {
    /**
     * Any other method called on the proxy returns `null`.
     */
    private static ICraftingPlan plan(Map<IPatternDetails, Long> times) {
        return (ICraftingPlan) Proxy.newProxyInstance(ICraftingPlan.class.getClassLoader(), new Class<?>[] {ICraftingPlan.class},
                (proxy, method, args) -> method.getName().equals("patternTimes") ? times : null);
    }

    @Test
    void aFailingRecipeLeavesAnEmptyListInsteadOfACrash() {
        var sticks = new PlannerFixtures.Pattern(stack(key(Items.STICK), 2), stack(key(Items.DIAMOND), 1));
        // The anonymous subclass inherits a readable pattern and only makes `getOutputs` throw.
        var broken = new PlannerFixtures.Pattern(stack(key(Items.TORCH), 1), stack(key(Items.STICK), 1)) {
            @Override public List<GenericStack> getOutputs() { throw new IllegalStateException("unreadable pattern"); }
        };
        // A `LinkedHashMap` keeps the insertion order, so `sticks` is collected before `broken`.
        var times = new LinkedHashMap<IPatternDetails, Long>();
        times.put(sticks, 3L);
        // One pattern run 3 times becomes one recipe carrying its outputs and the count 3.
        assertEquals(List.of(new RecipeHelper.Recipe(sticks.getOutputs(), 3)), RecipeHelper.fromCraftingPlan(plan(times)));
        // The first recipe was already collected when the second failed: the list is cleared.
        times.put(broken, 1L);
        assertEquals(List.of(), RecipeHelper.fromCraftingPlan(plan(times)));
    }
}
