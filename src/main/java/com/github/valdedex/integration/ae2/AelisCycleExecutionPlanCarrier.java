package com.github.valdedex.integration.ae2;

import com.valdedex.api.AelisCycleExecutionPlan;

import org.jetbrains.annotations.Nullable;

/** Implemented on AE2's CraftingPlan: the cycle schedule of a plan the older cycle planner made, if any. */
public interface AelisCycleExecutionPlanCarrier {
    @Nullable
    AelisCycleExecutionPlan valdedex$getCycleExecutionPlan();

    void valdedex$setCycleExecutionPlan(@Nullable AelisCycleExecutionPlan plan);
}
