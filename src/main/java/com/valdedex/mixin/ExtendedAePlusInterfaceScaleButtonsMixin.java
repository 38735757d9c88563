/*
 * Hides ExtendedAE-Plus interface scale buttons on EnhancedInterfaceScreen by changing the answer
 * of that mod's screen check on AEBaseScreen.
 */
package com.valdedex.mixin;

import appeng.client.gui.AEBaseScreen;

import com.valdedex.devices.client.EnhancedInterfaceScreen;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AEBaseScreen.class, remap = false, priority = 900)
abstract class ExtendedAePlusInterfaceScaleButtonsMixin {
    /**
     * require and expect are 0, so nothing fails when ExtendedAE-Plus and its method are absent.
     */
    @ModifyReturnValue(
            method = "eap$isSupportedInterfaceScreen()Z",
            at = @At("RETURN"),
            require = 0,
            expect = 0)
    @Dynamic("ExtendedAE-Plus adds this check for its interface scale buttons.")
    private boolean valdedex$showInterfaceScaleButtons(boolean supported) {
        // The check can only be narrowed: an unsupported screen stays unsupported, and an
        // EnhancedInterfaceScreen always gets false.
        return supported && !((Object) this instanceof EnhancedInterfaceScreen);
    }
}
