package com.valdedex.api;

import appeng.api.stacks.AEKey;

import java.util.Set;

/**
 * The cycle runtime state of a running job, handed along to batch dispatch. Its cycle members are
 * joined with the cycle dispatch classes.
 */
public final class AelisCycleRuntimeController {
    private AelisCycleRuntimeController() {}

    /** Whether the pattern may be dispatched now; with no cycle members joined, every pattern may. */
    public boolean canDispatch(AEKey definition, Set<AEKey> held) {
        return true;
    }
}
