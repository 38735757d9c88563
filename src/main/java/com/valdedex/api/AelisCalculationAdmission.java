package com.valdedex.api;

/** Implemented on AE2's CraftingCalculation: whether the Aelis planner took the calculation. */
public interface AelisCalculationAdmission {
    boolean aelis$isAelisAdmitted();
}
