// Stand-in for EMI's EmiRecipeManager: the mod only checks that one exists.
package dev.emi.emi.api.recipe;

public interface EmiRecipeManager {
}
