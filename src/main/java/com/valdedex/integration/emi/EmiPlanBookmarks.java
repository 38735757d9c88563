/*
 * Adds AE item and fluid keys to EMI's favorites through reflection, but only when the emi mod is
 * loaded. availableHandler creates one shared instance on its first call only. If construction
 * fails, the failure is logged and never retried, so every later call returns null. Each use
 * re-checks that EMI's recipe manager and favorites list are reachable. Any reflective failure
 * sets broken, which disables the instance for the rest of the session.
 */
package com.valdedex.integration.emi;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.valdedex.client.plan.OptionalPlanBookmarks;
import com.valdedex.runtime.AelisPlanningLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.neoforged.fml.ModList;

public final class EmiPlanBookmarks implements OptionalPlanBookmarks.Handler {

    /**
     * Set on the first availableHandler call whether or not construction succeeds.
     */
    private static boolean attempted;
    private static EmiPlanBookmarks instance;

    private final Method itemOf;
    private final Method fluidOf;
    private final Method addFavorite;
    private final Method isEmpty;
    private final Method recipeManager;
    private final Field favorites;
    private boolean broken;

    private EmiPlanBookmarks() throws ReflectiveOperationException {
        // EMI classes are looked up by name so this class loads without EMI present.
        var loader = EmiPlanBookmarks.class.getClassLoader();
        var ingredient = Class.forName("dev.emi.emi.api.stack.EmiIngredient", false, loader);
        var stack = Class.forName("dev.emi.emi.api.stack.EmiStack", false, loader);
        var forgeStack = Class.forName("dev.emi.emi.api.neoforge.NeoForgeEmiStack", false, loader);
        var emiFavorites = Class.forName("dev.emi.emi.runtime.EmiFavorites", false, loader);
        var api = Class.forName("dev.emi.emi.api.EmiApi", false, loader);
        // The parameter type for each EMI method is taken from the return type of AE's toStack
        // methods, so the stack classes are never named directly here.
        this.itemOf = stack.getMethod("of", AEItemKey.class.getMethod("toStack").getReturnType());
        this.fluidOf = forgeStack.getMethod("of", AEFluidKey.class.getMethod("toStack", int.class).getReturnType());
        this.addFavorite = emiFavorites.getMethod("addFavorite", ingredient);
        this.isEmpty = ingredient.getMethod("isEmpty");
        this.recipeManager = api.getMethod("getRecipeManager");
        this.favorites = emiFavorites.getField("favorites");
        // An EMI whose addFavorite returns a value, or whose favorites is not a List, is rejected.
        // add relies on the list size to detect additions.
        if (addFavorite.getReturnType() != Void.TYPE || !List.class.isAssignableFrom(favorites.getType())) {
            throw new NoSuchMethodException("Unsupported EMI favorites API");
        }
    }

    public static OptionalPlanBookmarks.Handler availableHandler() {
        if (!attempted) {
            attempted = true;
            try {
                if (ModList.get().isLoaded("emi")) {
                    instance = new EmiPlanBookmarks();
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
                warn(failure);
            }
        }
        return instance != null && instance.ready() ? instance : null;
    }

    // Re-checks EMI's state on every call; a failure disables the handler.
    private boolean ready() {
        if (broken) {
            return false;
        }
        try {
            return recipeManager.invoke(null) != null && favorites.get(null) instanceof List<?>;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            broken = true;
            warn(failure);
            return false;
        }
    }

    @Override
    public OptionalPlanBookmarks.Result add(List<AEKey> keys) {
        if (!ready()) {
            // When the handler is not ready, nothing is added and every key, duplicates included,
            // counts as unsupported.
            return new OptionalPlanBookmarks.Result(0, keys.size());
        }

        int added = 0;
        int unsupported = 0;
        Throwable firstFailure = null;
        // Duplicate keys are dropped first. For example, [a, a, b] tries two keys, so the Result
        // counts refer to distinct keys.
        for (var key : keys.stream().distinct().toList()) {
            try {
                Object stack;
                if (key instanceof AEItemKey item) {
                    stack = itemOf.invoke(null, item.toStack());
                } else if (key instanceof AEFluidKey fluid) {
                    // Fluids are favorited with a fixed amount of 1000.
                    stack = fluidOf.invoke(null, fluid.toStack(1000));
                } else {
                    unsupported++;
                    continue;
                }

                // A null or empty EMI stack counts as unsupported, and favorites is never touched
                // for it.
                if (stack == null || (boolean) isEmpty.invoke(stack)) {
                    unsupported++;
                    continue;
                }
                // If addFavorite leaves the size unchanged, the key counts neither as added nor as
                // unsupported.
                int before = ((List<?>) favorites.get(null)).size();
                addFavorite.invoke(null, stack);
                // Only count favorites that actually grew the list.
                if (((List<?>) favorites.get(null)).size() > before) {
                    added++;
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
                unsupported++;
                // A failing key is counted as unsupported and the loop goes on. Only the first
                // failure is kept, and after the loop it is logged and marks the handler broken
                // for later calls.
                firstFailure = firstFailure == null ? failure : firstFailure;
            }
        }

        if (firstFailure != null) {
            broken = true;
            warn(firstFailure);
        }
        return new OptionalPlanBookmarks.Result(added, unsupported);
    }

    private static void warn(Throwable failure) {
        AelisPlanningLog.warning("emi_plan_bookmarks", "Could not use EMI plan favorites", failure);
    }

}
