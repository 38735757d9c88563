package com.github.valdedex.integration.ae2;

/** Implemented on AE2's craft-confirm menu: how far its crafting calculation has come. */
public interface CraftingCalculationProgressMenuBridge {
    CraftingCalculationProgressSnapshot molecularmanipulator$getCalculationProgress();
}
