// Stand-in for EMI's EmiApi: only the member this mod calls by reflection.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipeManager;

public final class EmiApi {
    private static final EmiRecipeManager MANAGER = new EmiRecipeManager() {
    };

    public static EmiRecipeManager getRecipeManager() {
        return MANAGER;
    }
}
