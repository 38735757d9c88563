package com.valdedex.api;

/**
 * Implemented by a crafting CPU, or its crafting logic, that dispatches its jobs itself instead of
 * through AE2's own CPU logic. The planner then leaves its jobs on the normal path.
 */
public interface AelisCpuExecutionOwner {
    boolean aelis$ownsExecution();
}
