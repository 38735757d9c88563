// Stand-in for NeoECOAE's older ECOExternalCpuFastPath, whose execute takes the CPU first.
package cn.dancingsnow.neoecoae.crafting.execution;

import appeng.api.networking.energy.IEnergyService;
import appeng.crafting.inv.ListCraftingInventory;
import appeng.me.service.CraftingService;
import net.minecraft.world.level.Level;

public final class ECOExternalCpuFastPath {
    public int execute(Object cpu, Object job, ListCraftingInventory inventory, int maxPatterns,
            CraftingService craftingService, IEnergyService energyService, Level level) {
        new ECOCraftingEnergyTransaction().returnIdleCredit(energyService);
        return cn.dancingsnow.neoecoae.grid.crafting.execution.external.ECOExternalCpuFastPath.pushTasks(job, inventory,
                maxPatterns, craftingService);
    }
}
