/*
 * Adds to AE2's NetworkCraftingProviders a check of whether any provider may hold a tear card,
 * scanning both per-node and global providers.
 */
package com.valdedex.mixin;

import appeng.api.networking.IGridNode;
import appeng.me.service.helpers.NetworkCraftingProviders;

import com.valdedex.runtime.Ae2UtilityTearCards;
import com.github.valdedex.crafting.aelis.AelisTreeTraversal;

import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/** Checks, through the active calculation when there is one, whether any crafting provider may hold a tear card. */
@Mixin(value = NetworkCraftingProviders.class, remap = false, priority = 900)
public abstract class Ae2UtilityFuzzyLookupMixin {
    @Shadow @Final private Map<IGridNode, ?> craftingProviders;
    @Shadow @Final private List<?> globalProviders;

    @Unique
    private boolean valdedex$mayMatchTearCard() {
        var calculation = AelisTreeTraversal.Calculation.ACTIVE.get();
        // With no active calculation the answer is always true. Otherwise the calculation receives
        // this provider set and a supplier for the scan, so it decides whether the scan runs and
        // can keep its answer.
        return calculation == null || calculation.aelis$mayHaveTearCard(this,
                () -> Ae2UtilityTearCards.mayHaveCard(craftingProviders.values())
                        || Ae2UtilityTearCards.mayHaveCard(globalProviders));
    }
}
