// Stand-in for ae2ct's RecipeHelper: the recipes of a crafting plan, one per pattern with its run count.
package com.neuvillette.ae2ct.api;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.stacks.GenericStack;
import java.util.ArrayList;
import java.util.List;

public final class RecipeHelper {
    public record Recipe(List<GenericStack> outputs, long times) {}

    private RecipeHelper() {}

    public static List<Recipe> fromCraftingPlan(ICraftingPlan plan) {
        ArrayList<Recipe> recipes = new ArrayList<>();
        plan.patternTimes().forEach((IPatternDetails pattern, Long times) -> recipes.add(new Recipe(pattern.getOutputs(), times)));
        return recipes;
    }
}
