/*
 * Reports whether any mounted crafting provider may hold an effective tear card from the
 * ae2utility mod, using a method handle bound once when the class loads. The handle is bound only
 * when that mod is installed with the one version string checked here and its accessor class
 * resolves; otherwise it stays null and mayHaveCard always answers true.
 */
package com.valdedex.runtime;

import appeng.api.networking.crafting.ICraftingProvider;

import com.valdedex.mixin.CraftingProviderStateAccessor;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

public final class Ae2UtilityTearCards {
    private static final MethodHandle EFFECTIVE_CARD = findReader();

    private Ae2UtilityTearCards() {}

    private static MethodHandle findReader() {
        Optional<? extends ModContainer> mod = ModList.get().getModContainerById("ae2utility");
        if (mod.isEmpty() || !"1.8.1".equals(mod.get().getModInfo().getVersion().toString())) return null;

        try {
            Class<?> access = Class.forName(
                    "com.lhy.ae2utility.integration.ae2.NbtTearLogicAccess");
            return MethodHandles.lookup().findVirtual(
                    access,
                    "ae2utility$getEffectiveTearCardStack",
                    MethodType.methodType(ItemStack.class));
        } catch (ReflectiveOperationException | LinkageError unavailable) {
            return null;
        }
    }

    public static boolean mayHaveCard(Iterable<?> mounted) {
        // Without a usable reader, assume a card could be present.
        if (EFFECTIVE_CARD == null) return true;

        // For a virtual handle the first parameter type is the receiver class, so it doubles as
        // the filter for providers that expose the reader.
        Class<?> access = EFFECTIVE_CARD.type().parameterType(0);
        for (Object state : mounted) {
            // Every element must implement CraftingProviderStateAccessor, otherwise the cast
            // throws ClassCastException.
            ICraftingProvider provider = ((CraftingProviderStateAccessor) state).aelis$provider();
            if (!access.isInstance(provider)) continue;
            try {
                if (!((ItemStack) EFFECTIVE_CARD.invoke(provider)).isEmpty()) return true;
            } catch (Error fatal) {
                throw fatal;
            } catch (Throwable unavailable) {
                return true;
            }
        }
        // Reached only when every provider the reader applies to returned an empty stack, or none
        // applied.
        return false;
    }
}
