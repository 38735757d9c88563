// Stand-in for EMI's NeoForgeEmiStack: turns a NeoForge FluidStack into an EmiStack.
package dev.emi.emi.api.neoforge;

import dev.emi.emi.api.stack.EmiStack;
import net.neoforged.neoforge.fluids.FluidStack;

public final class NeoForgeEmiStack extends EmiStack {
    private NeoForgeEmiStack(Object fluid, long amount) {
        super(fluid, amount);
    }

    public static EmiStack of(FluidStack stack) {
        return stack.isEmpty() ? EMPTY : new NeoForgeEmiStack(stack.getFluid(), stack.getAmount());
    }
}
