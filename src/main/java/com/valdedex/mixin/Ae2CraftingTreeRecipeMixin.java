/*
 * Wraps the Map.forEach call in fromCraftingPlan of an optional crafting-tree mod's RecipeHelper.
 * A failure while collecting recipes then leaves an empty recipe list and a warning instead of an
 * exception. @Pseudo and require = 0 let the mixin apply silently when the target class or call is
 * absent.
 */
package com.valdedex.mixin;

import com.valdedex.runtime.AelisPlanningLog;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.BiConsumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "com.neuvillette.ae2ct.api.RecipeHelper", remap = false)
public abstract class Ae2CraftingTreeRecipeMixin {
    @WrapOperation(
            method = "fromCraftingPlan",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;forEach(Ljava/util/function/BiConsumer;)V"),
            require = 0)
    private static void valdedex$optionalRecipes(
            Map<?, ?> times,
            BiConsumer<?, ?> collect,
            Operation<Void> original,
            @Local ArrayList<?> recipes) {
        try {
            original.call(times, collect);
        } catch (RuntimeException | LinkageError | StackOverflowError crashed) {
            // Clearing drops recipes collected before the failure, so callers never see a partial
            // list.
            recipes.clear();
            AelisPlanningLog.warning("ae2ct_recipes", "Could not build the optional crafting tree", crashed);
        }
    }
}
