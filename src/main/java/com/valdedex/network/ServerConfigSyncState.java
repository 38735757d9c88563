package com.valdedex.network;

import com.valdedex.ae2.GridPlanningMenu;
import com.valdedex.config.PlannerIntegration;

import org.jetbrains.annotations.Nullable;

/** Client side: the settings the connected server last sent, or null when none were received. */
public final class ServerConfigSyncState {
    private static volatile ServerConfigSyncPayload synced;

    private ServerConfigSyncState() {}

    /** The server's planner value wins over the local one until the player leaves. */
    static void accept(ServerConfigSyncPayload settings) {
        synced = settings;
        PlannerIntegration.applyServerValue(settings.plannerEnabled());
    }

    static void clear() {
        synced = null;
        PlannerIntegration.applyServerValue(null);
    }

    @Nullable
    public static ServerConfigSyncPayload current() {
        return synced;
    }

    /**
     * Calculation progress comes only from a server that synced its settings, and only for a menu
     * whose grid may plan.
     */
    public static boolean isProgressDisplayEnabled(Object menu) {
        return synced != null && GridPlanningMenu.enabled(menu);
    }
}
