/*
 * Binds, through method handles, to an optional external parallel crafting API for finding a
 * provider's parallel form, reading its blocking mode and free slots, and pushing batches. The
 * classes are looked up once, during class initialization. api() returns null when they are absent
 * or incompatible, so callers must check for null. Receivers are typed as Object, so callers never
 * name the provider type. Errors pass through, and checked failures come back unchecked.
 */
package com.valdedex.runtime;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.stacks.KeyCounter;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.UUID;

/**
 * Reflects NeoECOAE's optional parallel-provider batch API.
 */
final class NeoEcoParallelBatch {
    private static final String API =
            "cn.dancingsnow.neoecoae.api.me.provider.ECOParallelCraftingProvider";
    /**
     * load() runs once, when the class is initialized.
     */
    private static final NeoEcoParallelBatch INSTANCE = load();

    private final MethodHandle find;
    private final MethodHandle blocking;
    private final MethodHandle available;
    private final MethodHandle push;

    private NeoEcoParallelBatch(Class<?> provider, Class<?> registry, Class<?> blockingApi)
            throws ReflectiveOperationException {
        var lookup = MethodHandles.publicLookup();
        // The return type is widened to Object, so find() can call invokeExact with Object casts.
        find = lookup.findStatic(registry, "find",
                MethodType.methodType(provider, Object.class))
                .asType(MethodType.methodType(Object.class, Object.class));
        blocking = lookup.findStatic(blockingApi, "isEnabled",
                MethodType.methodType(boolean.class, ICraftingProvider.class));
        /* Provider receivers are widened to Object so callers never need the provider type. */
        available = lookup.findVirtual(provider, "eco$getAvailableParallelSlots",
                MethodType.methodType(int.class))
                .asType(MethodType.methodType(int.class, Object.class));
        push = lookup.findVirtual(provider, "eco$pushPatternBatch",
                MethodType.methodType(boolean.class,
                        IPatternDetails.class, KeyCounter[].class, long.class, UUID.class))
                .asType(MethodType.methodType(boolean.class,
                        Object.class, IPatternDetails.class, KeyCounter[].class,
                        long.class, UUID.class));
    }

    static NeoEcoParallelBatch api() {
        return INSTANCE;
    }

    Object find(ICraftingProvider provider) {
        try {
            // invokeExact needs the exact static types of the handle, so these casts are required.
            return (Object) find.invokeExact((Object) provider);
        } catch (Throwable failure) {
            throw unchecked(failure);
        }
    }

    boolean isBlocking(ICraftingProvider provider) {
        try {
            return (boolean) blocking.invokeExact(provider);
        } catch (Throwable failure) {
            // Errors other than LinkageError propagate; anything else is logged and read as
            // blocking.
            if (failure instanceof Error error && !(error instanceof LinkageError)) {
                throw error;
            }
            // An unreadable blocking mode is treated as blocking.
            AelisPlanningLog.warning(
                    "neoeco_parallel_blocking",
                    "Could not read provider blocking mode; deferring to host",
                    failure);
            return true;
        }
    }

    int available(Object provider) {
        try {
            return (int) available.invokeExact(provider);
        } catch (Throwable failure) {
            throw unchecked(failure);
        }
    }

    /**
     * own runs when the batch is accepted or when the call throws, but not when it returns false.
     */
    void push(Object provider, IPatternDetails pattern, KeyCounter[] inputs, long crafts,
              UUID jobId, Runnable own) {
        boolean accepted;
        try {
            accepted = (boolean) push.invokeExact(provider, pattern, inputs, crafts, jobId);
        } catch (Throwable failure) {
            // own runs before the failure is rethrown.
            own.run();
            throw unchecked(failure);
        }
        /* A rejected batch leaves the inputs with the caller. */
        if (accepted) {
            own.run();
        }
    }

    private static NeoEcoParallelBatch load() {
        var loader = NeoEcoParallelBatch.class.getClassLoader();
        try {
            Class<?> provider;
            try {
                // A missing provider API returns null without a warning.
                provider = Class.forName(API, false, loader);
            } catch (ClassNotFoundException absent) {
                return null;
            }
            Class<?> blocking;
            try {
                // The blocking class is tried first in one package, then in the other.
                blocking = Class.forName(
                        "cn.dancingsnow.neoecoae.integration.ae2.ECOExternalProviderBlocking",
                        false, loader);
            } catch (ClassNotFoundException pre213) {
                blocking = Class.forName(
                        "cn.dancingsnow.neoecoae.compat.ae2.ECOExternalProviderBlocking",
                        false, loader);
            }
            return new NeoEcoParallelBatch(
                    provider,
                    Class.forName(
                            "cn.dancingsnow.neoecoae.api.me.provider.ECOParallelCraftingProviders",
                            false, loader),
                    blocking);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError incompatible) {
            AelisPlanningLog.warning("neoeco_parallel_api",
                    "NeoECOAE parallel provider API is incompatible", incompatible);
            return null;
        }
    }

    /**
     * Errors are thrown here; runtime exceptions are returned unchanged and checked ones wrapped
     * in IllegalStateException, so callers write throw unchecked(failure).
     */
    private static RuntimeException unchecked(Throwable failure) {
        if (failure instanceof Error error) {
            throw error;
        }
        return failure instanceof RuntimeException runtime ? runtime : new IllegalStateException(failure);
    }
}
