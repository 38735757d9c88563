/*
 * Adds missing AE2 materials from a crafting plan to JEI's bookmarks. The constructor resolves one
 * bookmark-adding function. It uses the runtime's bookmark manager when IJeiRuntime has
 * getBookmarkManager, and otherwise reads private fields of the bookmark overlay. add turns each
 * distinct key into a JEI typed ingredient and passes it to that function. It counts added and
 * unsupported keys and logs a single warning for all failures.
 */
package com.valdedex.integration.jei;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.valdedex.client.plan.OptionalPlanBookmarks;
import com.valdedex.runtime.AelisPlanningLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IJeiRuntime;

final class JeiPlanBookmarks implements OptionalPlanBookmarks.Handler {
    @FunctionalInterface
    private interface BookmarkAdder {
        boolean add(ITypedIngredient<?> ingredient) throws ReflectiveOperationException;
    }

    private final IJeiRuntime runtime;
    private final BookmarkAdder adder;

    /**
     * Throws ReflectiveOperationException when neither route can be resolved, so no handler is
     * created in that case.
     */
    JeiPlanBookmarks(IJeiRuntime runtime) throws ReflectiveOperationException {
        this.runtime = runtime;
        this.adder = findAdder(runtime);
    }

    @Override
    public OptionalPlanBookmarks.Result add(List<AEKey> missing) {
        int added = 0;
        int unsupported = 0;
        int failures = 0;
        Exception firstFailure = null;

        // Duplicates are dropped first, so a key listed twice is tried once. A false return from
        // the adder counts as neither added nor unsupported.
        for (var key : missing.stream().distinct().toList()) {
            try {
                var ingredient = ingredient(key);
                if (ingredient.isEmpty()) {
                    unsupported++;
                    continue;
                }
                if (adder.add(ingredient.get())) {
                    added++;
                }
            } catch (ReflectiveOperationException | RuntimeException crashed) {
                unsupported++;
                failures++;
                if (firstFailure == null) {
                    firstFailure = crashed;
                }
            }
        }
        if (firstFailure != null) {
            AelisPlanningLog.warning(
                    "jei_plan_bookmarks",
                    "Could not bookmark {} missing material types in JEI",
                    failures,
                    firstFailure);
        }
        return new OptionalPlanBookmarks.Result(added, unsupported);
    }

    private Optional<ITypedIngredient<?>> ingredient(AEKey key) {
        Object stack;
        if (key instanceof AEItemKey item) {
            stack = item.toStack();
        } else if (key instanceof AEFluidKey fluid) {
            // AEKey carries no amount, so fluids become a stack of 1000 units. Keys that are
            // neither items nor fluids are reported as unsupported.
            stack = fluid.toStack(1000);
        } else {
            return Optional.empty();
        }
        // createTypedIngredient gives an Optional; the map only widens its generic type.
        return runtime.getIngredientManager().createTypedIngredient(stack, false)
                .map(ingredient -> (ITypedIngredient<?>) ingredient);
    }

    private static BookmarkAdder findAdder(IJeiRuntime runtime) throws ReflectiveOperationException {
        try {
            var accessor = IJeiRuntime.class.getMethod("getBookmarkManager");
            var manager = accessor.invoke(runtime);
            var add = accessor.getReturnType().getMethod("add", ITypedIngredient.class);
            return ingredient -> (Boolean) add.invoke(manager, ingredient);
        } catch (NoSuchMethodException missingPublicApi) {
            // The fallback reads bookmarkList and its bookmarkFactory from private fields. Each
            // ingredient is wrapped as a bookmark by create and then passed to add, whose
            // parameter type is found by class name.
            var overlay = runtime.getBookmarkOverlay();
            var bookmarks = field(overlay, "bookmarkList");
            var factory = field(bookmarks, "bookmarkFactory");
            var create = factory.getClass().getMethod("create", ITypedIngredient.class);
            var add = bookmarks.getClass().getMethod("add", Class.forName("mezz.jei.gui.bookmarks.IBookmark"));
            return ingredient -> (Boolean) add.invoke(bookmarks, create.invoke(factory, ingredient));
        }
    }

    /**
     * getDeclaredField searches only the runtime class of owner, not its superclasses, and access
     * is forced before reading.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        var field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
