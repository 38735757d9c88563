/*
 * Rejects null output or strategy and any amount of zero or less at construction, so a built
 * request always has a positive amount; a null amount fails at signum.
 */
package com.valdedex.api;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.stacks.AEKey;

import java.math.BigInteger;
import java.util.Objects;

/** A crafting request whose amount may exceed the long range. */
public record AelisCraftingRequest(AEKey output, BigInteger amount, CalculationStrategy strategy) {
    public AelisCraftingRequest {
        Objects.requireNonNull(output, "output");
        if (amount.signum() <= 0) throw new IllegalArgumentException("Amount must be positive");
        Objects.requireNonNull(strategy, "strategy");
    }
}
