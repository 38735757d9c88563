// Stand-in for EMI's EmiFavorites: the favourites list and the add method the mod reaches by reflection.
package dev.emi.emi.runtime;

import dev.emi.emi.api.stack.EmiIngredient;
import java.util.ArrayList;
import java.util.List;

public final class EmiFavorites {
    public static List<EmiIngredient> favorites = new ArrayList<>();

    public static void addFavorite(EmiIngredient stack) {
        if (!stack.isEmpty() && !favorites.contains(stack)) favorites.add(stack);
    }
}
