package com.valdedex.runtime;

import appeng.api.networking.crafting.ICraftingProvider;

/**
 * A provider that stands in for a grid-registered provider while it takes smart-cycle batches.
 * Batch APIs are asked about the registered provider it stands for.
 */
public interface AelisSmartCycleBatchProvider extends ICraftingProvider {
    ICraftingProvider valdedex$registeredProvider();

    static ICraftingProvider registeredProvider(ICraftingProvider provider) {
        return provider instanceof AelisSmartCycleBatchProvider batch ? batch.valdedex$registeredProvider() : provider;
    }
}
