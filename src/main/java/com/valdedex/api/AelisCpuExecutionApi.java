package com.valdedex.api;

import appeng.api.networking.crafting.ICraftingCPU;

/** Asks whether a crafting CPU runs its jobs through its own executor. */
public final class AelisCpuExecutionApi {
    private AelisCpuExecutionApi() {}

    public static boolean ownsExecution(ICraftingCPU cpu) {
        return cpu instanceof AelisCpuExecutionOwner owner && owner.aelis$ownsExecution();
    }
}
