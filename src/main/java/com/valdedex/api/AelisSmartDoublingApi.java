package com.valdedex.api;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingProvider;

import com.valdedex.runtime.SmartDoublingPatternAccess;
import com.github.valdedex.integration.ae2.AelisScaledPattern;

import java.util.Objects;
import java.util.Optional;

/** Aelis metadata for tasks that are already Applied Scaled crafts. */
public final class AelisSmartDoublingApi {
    private AelisSmartDoublingApi() {}

    public record Scale(IPatternDetails original, long multiplier) {
        public Scale {
            Objects.requireNonNull(original, "original");
            // Zero or negative multipliers are rejected, so a resolved scale with such a value
            // makes readAppliedScale throw IllegalArgumentException.
            if (multiplier <= 0) throw new IllegalArgumentException("Multiplier must be positive");
        }
    }

    /**
     * Reads the original pattern and multiplier of an Applied scaled crafting task. Returns empty
     * for patterns that are not scaled or are externally managed.
     */
    public static Optional<Scale> readAppliedScale(IPatternDetails pattern) {
        // A null pattern fails the instanceof test and returns empty; externally managed patterns
        // are never resolved.
        if (!(pattern instanceof AelisScaledPattern)
                || SmartDoublingPatternAccess.isExternallyManaged(pattern)) return Optional.empty();

        SmartDoublingPatternAccess.Scale scale = SmartDoublingPatternAccess.resolve(pattern);
        // A scaled pattern that cannot be resolved throws rather than returning empty, keeping
        // "not scaled" distinct from "unreadable".
        if (scale == null)
            throw new IllegalStateException("Unreadable Applied scaled crafting task");
        return Optional.of(new Scale(scale.original(), scale.multiplier()));
    }

    /** Pattern-only ownership probe. */
    public static boolean isExternallyManaged(IPatternDetails pattern) {
        return pattern != null && SmartDoublingPatternAccess.isExternallyManaged(pattern);
    }

    public static boolean isExternallyManagedProvider(ICraftingProvider provider) {
        return provider != null && SmartDoublingPatternAccess.isExternallyManagedProvider(provider);
    }
}
