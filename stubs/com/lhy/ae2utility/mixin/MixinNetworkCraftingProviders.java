// Stand-in for AE2Utility's mixin on AE2's NetworkCraftingProviders: a key no pattern makes is crafted by the patterns of a variant that differs only in its data.
package com.lhy.ae2utility.mixin;

import appeng.api.config.FuzzyMode;
import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEKey;
import appeng.me.service.helpers.NetworkCraftingProviders;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = NetworkCraftingProviders.class, remap = false)
public abstract class MixinNetworkCraftingProviders {
    @Shadow @Final private Map<AEKey, ?> craftableItems;

    @Inject(method = "getCraftingFor", at = @At("RETURN"), cancellable = true)
    private void ae2utility$fuzzyGetCraftingFor(AEKey what, CallbackInfoReturnable<Collection<IPatternDetails>> cir) {
        if (!cir.getReturnValue().isEmpty()) return;
        for (var key : List.copyOf(craftableItems.keySet())) {
            if (!key.equals(what) && what.fuzzyEquals(key, FuzzyMode.IGNORE_ALL)) {
                cir.setReturnValue(((NetworkCraftingProviders) (Object) this).getCraftingFor(key));
                return;
            }
        }
    }
}
