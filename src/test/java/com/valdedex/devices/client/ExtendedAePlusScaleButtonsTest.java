package com.valdedex.devices.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.valdedex.devices.DeviceWorld;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** P12: ExtendedAE Plus shows its scale buttons on AE2's interface screens, but not on the enhanced interface's. */
class ExtendedAePlusScaleButtonsTest {
    @Test
    void enhancedInterfaceScreenTurnsTheScaleButtonsOff() {
        var world = new DeviceWorld();
        var mc = Minecraft.getInstance();
        world.placeInterface(BlockPos.ZERO);
        mc.connect(world.player);
        world.use(BlockPos.ZERO, Direction.UP, ItemStack.EMPTY);
        mc.tick();
        // Without the hook ExtendedAE Plus would say yes: the screen is an AE2 InterfaceScreen.
        assertFalse(assertInstanceOf(EnhancedInterfaceScreen.class, mc.screen).eap$isSupportedInterfaceScreen());
    }
}
