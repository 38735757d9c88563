/*
 * Gives each AE2 crafting simulation state a per-key BigInteger tally of missing amounts, which
 * can grow past what a long holds. Amounts recorded for the same key are summed. After AE2's
 * applyDiff returns, the child state's tally is added into the parent's, so totals move up to the
 * outermost state.
 */
package com.valdedex.mixin;

import appeng.api.stacks.AEKey;
import appeng.crafting.inv.CraftingSimulationState;

import com.github.valdedex.integration.ae2.AelisBigIntegerCraftingTracker;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stages missing amounts as BigInteger on every simulation state and hands them to the parent with the diff. */
@Mixin(value = CraftingSimulationState.class, remap = false)
public abstract class CraftingSimulationStateBigIntegerMixin implements AelisBigIntegerCraftingTracker {
    @Unique private Map<AEKey, BigInteger> valdedex$missing;

    @Override
    public void valdedex$recordBigIntegerMissing(AEKey key, BigInteger amount) {
        valdedex$getBigIntegerMissing().merge(key, amount, BigInteger::add);
    }

    @Override
    public Map<AEKey, BigInteger> valdedex$getBigIntegerMissing() {
        // Created on first use; LinkedHashMap keeps keys in the order they were first recorded.
        // Recording 5 and then 7 for one key leaves 12.
        if (valdedex$missing == null) valdedex$missing = new LinkedHashMap<>();
        return valdedex$missing;
    }

    @Inject(method = "applyDiff", at = @At("RETURN"))
    private void valdedex$applyMissing(CraftingSimulationState parent, CallbackInfo ci) {
        // A state that never recorded anything adds nothing, and no empty map is created for it.
        if (valdedex$missing == null) return;
        var tracker = (AelisBigIntegerCraftingTracker) parent;
        valdedex$missing.forEach(tracker::valdedex$recordBigIntegerMissing);
    }
}
