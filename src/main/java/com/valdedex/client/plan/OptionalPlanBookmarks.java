package com.valdedex.client.plan;

import appeng.api.stacks.AEKey;

import com.valdedex.integration.emi.EmiPlanBookmarks;

import java.util.List;

/**
 * Bookmarks a plan's missing keys in the recipe viewer that is present: JEI once its plugin has
 * handed over a runtime, otherwise EMI.
 */
public final class OptionalPlanBookmarks {
    public interface Handler {
        Result add(List<AEKey> keys);
    }

    public record Result(int added, int unsupported) {
    }

    private static volatile Handler jei;

    private OptionalPlanBookmarks() {
    }

    // Set by the JEI plugin while JEI's runtime is available, and cleared with null when it goes.
    public static void setJeiHandler(Handler handler) {
        jei = handler;
    }

    public static boolean available() {
        return handler() != null;
    }

    public static Result add(List<AEKey> keys) {
        var handler = handler();
        return handler == null ? new Result(0, keys.size()) : handler.add(keys);
    }

    private static Handler handler() {
        var handler = jei;
        return handler != null ? handler : EmiPlanBookmarks.availableHandler();
    }
}
