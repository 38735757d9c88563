// Stand-in for AE2's GenericStackFluidStorage: exposes the fluid slots of a generic inventory as an IFluidHandler.
package appeng.helpers.externalstorage;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEKeyType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class GenericStackFluidStorage implements IFluidHandler {
    private final GenericInternalInventory inv;

    public GenericStackFluidStorage(GenericInternalInventory inv) {
        this.inv = inv;
    }

    @Override
    public int getTanks() {
        return inv.size();
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return inv.getKey(tank) instanceof AEFluidKey key ? key.toStack(clamp(inv.getAmount(tank))) : FluidStack.EMPTY;
    }

    @Override
    public int getTankCapacity(int tank) {
        return clamp(inv.getKey(tank) instanceof AEFluidKey key ? inv.getMaxAmount(key) : inv.getCapacity(AEKeyType.fluids()));
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        var key = AEFluidKey.of(stack);
        return key != null && inv.isAllowedIn(tank, key);
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        var key = AEFluidKey.of(resource);
        if (key == null || !inv.canInsert()) return 0;
        long filled = 0;
        for (int tank = 0; tank < inv.size() && filled < resource.getAmount(); tank++)
            filled += inv.insert(tank, key, resource.getAmount() - filled, mode(action));
        return (int) filled;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        var key = AEFluidKey.of(resource);
        if (key == null || !inv.canExtract()) return FluidStack.EMPTY;
        long drained = 0;
        for (int tank = 0; tank < inv.size() && drained < resource.getAmount(); tank++)
            drained += inv.extract(tank, key, resource.getAmount() - drained, mode(action));
        return drained == 0 ? FluidStack.EMPTY : key.toStack((int) drained);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        for (int tank = 0; tank < inv.size(); tank++)
            if (inv.getKey(tank) instanceof AEFluidKey key) return drain(key.toStack(maxDrain), action);
        return FluidStack.EMPTY;
    }

    private static Actionable mode(FluidAction action) {
        return Actionable.ofSimulate(action.simulate());
    }

    private static int clamp(long amount) {
        return (int) Math.min(Integer.MAX_VALUE, amount);
    }
}
