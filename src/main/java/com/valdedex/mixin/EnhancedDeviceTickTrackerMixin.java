/*
 * Lets transfer devices pick their own grid tick interval by rewriting the rate passed to AE2's
 * TickTracker.setCurrentRate.
 */
package com.valdedex.mixin;

import appeng.api.networking.ticking.IGridTickable;
import appeng.me.service.helpers.TickTracker;

import com.valdedex.devices.TransferTicker;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = TickTracker.class, remap = false)
abstract class EnhancedDeviceTickTrackerMixin {
    @Shadow @Final private IGridTickable gt;

    @ModifyVariable(method = "setCurrentRate", at = @At("HEAD"), argsOnly = true)
    private int valdedex$deviceInterval(int nativeInterval) {
        // Only tickables that are TransferTickers get an override, from nextInterval(); every
        // other device keeps the interval AE2 computed.
        return gt instanceof TransferTicker ticker ? ticker.nextInterval() : nativeInterval;
    }
}
