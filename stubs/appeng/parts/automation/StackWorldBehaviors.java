// Stand-in for AE2's StackWorldBehaviors: export into the item or fluid handler of a block.
package appeng.parts.automation;

import appeng.api.behaviors.StackExportStrategy;
import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public final class StackWorldBehaviors {
    private StackWorldBehaviors() {
    }

    public static StackExportStrategy createExportFacade(ServerLevel level, BlockPos fromPos, Direction fromSide) {
        var items = BlockCapabilityCache.create(Capabilities.ItemHandler.BLOCK, level, fromPos, fromSide);
        var fluids = BlockCapabilityCache.create(Capabilities.FluidHandler.BLOCK, level, fromPos, fromSide);
        return (what, maxAmount, mode) -> {
            if (what instanceof AEItemKey item && items.getCapability() instanceof net.neoforged.neoforge.items.IItemHandler h) {
                long left = maxAmount;
                for (int slot = 0; slot < h.getSlots() && left > 0; slot++) {
                    var stack = item.toStack((int) Math.min(left, item.getMaxStackSize()));
                    left -= stack.getCount() - h.insertItem(slot, stack, mode == Actionable.SIMULATE).getCount();
                }
                return maxAmount - left;
            }
            if (what instanceof AEFluidKey fluid && fluids.getCapability() instanceof IFluidHandler h) {
                return h.fill(fluid.toStack((int) Math.min(Integer.MAX_VALUE, maxAmount)),
                        mode == Actionable.SIMULATE ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE);
            }
            // Keys other than items and fluids give 0 here; AE2 also looks up export strategies
            // that add-ons register for further key types.
            return 0;
        };
    }
}
