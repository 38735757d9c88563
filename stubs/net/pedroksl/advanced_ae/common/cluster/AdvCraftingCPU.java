// Stand-in for AdvancedAE's AdvCraftingCPU: one quantum computer CPU and its crafting logic.
package net.pedroksl.advanced_ae.common.cluster;

import net.pedroksl.advanced_ae.common.logic.AdvCraftingCPULogic;

public class AdvCraftingCPU {
    public final AdvCraftingCPULogic craftingLogic = new AdvCraftingCPULogic(this);
    public void markDirty() {
    }
}
