package com.valdedex.api;

import java.math.BigInteger;

import org.jetbrains.annotations.Nullable;

/** Implemented by crafting logic that can run an exact plan, whose amounts may exceed long range. */
public interface AelisExactCraftingCpu {
    /** The exact output still to be made by the running exact plan; null when none is running. */
    @Nullable BigInteger aelis$getRemainingOutput();
}
