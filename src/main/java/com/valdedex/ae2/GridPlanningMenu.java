package com.valdedex.ae2;

import com.valdedex.api.AelisPlannerControlApi;

/** Implemented on AE2's menus: whether the planner may plan for the menu's grid. */
public interface GridPlanningMenu {
    boolean valdedex$canPlan();

    void valdedex$setCanPlan(boolean enabled);

    /** A menu that is no GridPlanningMenu follows the global planner switch. */
    static boolean enabled(Object menu) {
        return menu instanceof GridPlanningMenu planning
                ? planning.valdedex$canPlan()
                : AelisPlannerControlApi.isEnabled();
    }
}
