package com.valdedex.mixin;

import appeng.crafting.inv.ChildCraftingSimulationState;
import appeng.crafting.inv.CraftingSimulationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The state a child simulation layer sits on, so planning can reach the network layer below. */
@Mixin(value = ChildCraftingSimulationState.class, remap = false)
public interface ChildCraftingSimulationStateAccessor {
    @Accessor("parent")
    CraftingSimulationState valdedex$getParent();
}
