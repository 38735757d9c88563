package com.github.valdedex.integration.ae2;

/** Implemented on AE2's CraftingPlan: the engine that planned it. */
public interface AelisCalculationPathCarrier {
    AelisCalculationPath molecularmanipulator$getCalculationPath();

    void molecularmanipulator$setCalculationPath(AelisCalculationPath path);
}
