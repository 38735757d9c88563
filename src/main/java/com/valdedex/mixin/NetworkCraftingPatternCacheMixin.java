/*
 * Keeps AE2's per-key pattern list marked as sorted after each sort while planner integration is
 * enabled.
 */
package com.valdedex.mixin;

import com.valdedex.config.PlannerIntegration;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
        targets = "appeng.me.service.helpers.NetworkCraftingProviders$PatternsForKey",
        remap = false)
public abstract class NetworkCraftingPatternCacheMixin {
    @Shadow private boolean needsSorting;

    @Inject(method = "sortPatterns", at = @At("RETURN"))
    private void valdedex$cacheSortedPatterns(CallbackInfo callback) {
        if (!PlannerIntegration.enabled()) return;
        // Writing false after sortPatterns returns leaves the flag cleared, however the sort
        // itself left it.
        this.needsSorting = false;
    }
}
