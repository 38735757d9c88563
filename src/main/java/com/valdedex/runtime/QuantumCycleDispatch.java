/*
 * Declares two hooks: whether dispatch must stay ordered, and a per-tick dispatch that gets a
 * multiplier, the crafting and energy services, the level and the wrapped original operation.
 */
package com.valdedex.runtime;

import appeng.api.networking.energy.IEnergyService;
import appeng.me.service.CraftingService;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.level.Level;

public interface QuantumCycleDispatch {
    boolean valdedex$requiresOrderedDispatch();

    int valdedex$dispatchTick(
            int multiplier,
            CraftingService service,
            IEnergyService energy,
            Level level,
            Operation<Integer> original);
}
