package com.valdedex.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.CraftingSimulationState;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The counters of a simulation state, so a failed trial can restore them. */
@Mixin(value = CraftingSimulationState.class, remap = false)
public interface CraftingSimulationStateLongSafetyAccessor {
    @Accessor("modifiableCache")
    KeyCounter valdedex$getModifiableCache();

    @Accessor("requiredExtract")
    KeyCounter valdedex$getRequiredExtract();

    @Accessor("crafts")
    Map<IPatternDetails, Long> valdedex$getCrafts();
}
