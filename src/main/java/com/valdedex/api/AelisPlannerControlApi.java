package com.valdedex.api;

import appeng.api.networking.IGrid;
import appeng.crafting.CraftingCalculation;

import com.valdedex.config.PlannerIntegration;
import com.valdedex.network.ServerConfigSyncEvents;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime Applied crafting-planner controls.
 *
 * <p>This API provides read-only capability detection via {@link #isEnabled} and {@link
 * #isEnabled(IGrid)}, a check for Aelis calculations through {@link #isAelisAdmitted}, and runtime
 * enable/disable switching through {@link #setEnabled}.
 */
public final class AelisPlannerControlApi {
    /**
     * Copy-on-write lets isEnabled(IGrid) iterate without locking while providers register; each
     * add copies the list, which suits rare registration.
     */
    private static final CopyOnWriteArrayList<Predicate<IGrid>> GRID_PROVIDERS =
            new CopyOnWriteArrayList<>();

    private AelisPlannerControlApi() {}

    /**
     * Registers a provider that scopes planner decisions to particular grids.
     *
     * <p>After any provider exists, {@link #isEnabled(IGrid)} admits only grids for which at least
     * one provider returns {@code true}; {@code null} grids are rejected. A provider is registered
     * at most once, and there is no removal or clear operation.
     */
    public static void registerGridProvider(Predicate<IGrid> provider) {
        // addIfAbsent compares with equals, so registering an equal predicate again is ignored.
        GRID_PROVIDERS.addIfAbsent(Objects.requireNonNull(provider));
    }

    /** Returns the current planner flag. */
    public static boolean isEnabled() {
        return PlannerIntegration.enabled();
    }

    /**
     * Returns whether a grid is eligible for Aelis under any registered provider. With no
     * providers registered, this falls back to the global planner flag.
     */
    public static boolean isEnabled(@Nullable IGrid grid) {
        // Once any provider is registered, the global flag is not consulted here; only the
        // providers decide.
        if (GRID_PROVIDERS.isEmpty()) return isEnabled();
        if (grid == null) return false;
        for (Predicate<IGrid> provider : GRID_PROVIDERS)
            if (provider.test(grid)) return true;
        return false;
    }

    /** Returns whether the calculation carries the Aelis admission marker. */
    public static boolean isAelisAdmitted(CraftingCalculation calculation) {
        // A null calculation fails the instanceof test and yields false.
        return calculation instanceof AelisCalculationAdmission admission
                && admission.aelis$isAelisAdmitted();
    }

    /**
     * Changes the shared runtime switch and syncs the current settings. This is one global change,
     * not a rule applied only to a particular grid; grid-specific behavior is expressed through the
     * registered grid providers and {@link #isEnabled(IGrid)}.
     */
    public static void setEnabled(boolean enabled) {
        // The flag is changed before syncing so the synced settings carry the new value.
        PlannerIntegration.enableFromApi(enabled);
        ServerConfigSyncEvents.syncCurrentSettings();
    }
}
