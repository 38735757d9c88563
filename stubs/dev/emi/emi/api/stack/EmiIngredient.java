// Stand-in for EMI's EmiIngredient: only the member this mod calls by reflection.
package dev.emi.emi.api.stack;

public interface EmiIngredient {
    boolean isEmpty();
}
