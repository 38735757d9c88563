/*
 * Exposes AEBaseScreen's switchToScreen so other code can call it on any AE screen.
 */
package com.valdedex.mixin;

import appeng.client.gui.AEBaseScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = AEBaseScreen.class, remap = false)
public interface AEBaseScreenAccessor {

    @Invoker("switchToScreen")
    void valdedex$switchToScreen(AEBaseScreen<?> screen);

}
