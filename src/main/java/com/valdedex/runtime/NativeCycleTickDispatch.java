/*
 * Declares a per-tick dispatch hook that gets the level, the wrapped original operation and its
 * arguments.
 */
package com.valdedex.runtime;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.level.Level;

public interface NativeCycleTickDispatch {
    int valdedex$dispatchTick(
            Level level, Operation<Integer> original, Object... arguments);
}
