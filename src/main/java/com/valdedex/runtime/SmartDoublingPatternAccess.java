package com.valdedex.runtime;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;

import com.github.valdedex.integration.ae2.AelisScaledPattern;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Reads scaled (smart-doubled) patterns: the pattern they wrap and their multiplier, through the
 * public getOriginal()/getMultiplier() of the scaled pattern's class. Patterns and providers of
 * mods that dispatch their own scaled crafts are externally managed.
 */
public final class SmartDoublingPatternAccess {
    private static final List<String> EXTERNAL_OWNERS = List.of(
            "cn.dancingsnow.neoecoae.", "com.atir.molecularmanipulator.");
    /** Per class: {getOriginal, getMultiplier}, or an empty array when the class has neither. */
    private static final Map<Class<?>, Method[]> READERS = new ConcurrentHashMap<>();

    public record Scale(IPatternDetails original, long multiplier) {}

    private SmartDoublingPatternAccess() {}

    /** Null when the pattern is not scaled or its scale cannot be read. */
    @Nullable
    public static Scale resolve(IPatternDetails pattern) {
        if (!(pattern instanceof AelisScaledPattern)) return null;
        Method[] readers = READERS.computeIfAbsent(pattern.getClass(), type -> {
            try {
                var found = new Method[] {type.getMethod("getOriginal"), type.getMethod("getMultiplier")};
                // Another mod's pattern class need not be public.
                for (var reader : found) reader.setAccessible(true);
                return found;
            } catch (NoSuchMethodException absent) {
                return new Method[0];
            }
        });
        if (readers.length == 0) return null;
        try {
            if (readers[0].invoke(pattern) instanceof IPatternDetails original
                    && readers[1].invoke(pattern) instanceof Number multiplier)
                return new Scale(original, multiplier.longValue());
        } catch (ReflectiveOperationException | RuntimeException unreadable) {
            AelisPlanningLog.warning("smart_doubling_access", "Could not read a scaled pattern", unreadable);
        }
        return null;
    }

    public static boolean isExternallyManaged(IPatternDetails pattern) {
        return ownedExternally(pattern.getClass());
    }

    public static boolean isExternallyManagedProvider(ICraftingProvider provider) {
        return ownedExternally(provider.getClass());
    }

    private static boolean ownedExternally(Class<?> type) {
        for (String owner : EXTERNAL_OWNERS)
            if (type.getName().startsWith(owner)) return true;
        return false;
    }
}
