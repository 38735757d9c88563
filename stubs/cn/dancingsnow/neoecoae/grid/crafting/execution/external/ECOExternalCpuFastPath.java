// Stand-in for NeoECOAE's ECOExternalCpuFastPath: runs an AE2 CPU job's tasks straight on ECO parallel providers.
package cn.dancingsnow.neoecoae.grid.crafting.execution.external;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.ListCraftingInventory;
import appeng.me.service.CraftingService;
import cn.dancingsnow.neoecoae.api.me.provider.ECOParallelCraftingProviders;
import cn.dancingsnow.neoecoae.grid.crafting.execution.dispatch.ECOCraftingEnergyTransaction;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.level.Level;

public final class ECOExternalCpuFastPath {
    /** The stand-in's job is its task map (pattern to runs left); returns the runs pushed. */
    public int execute(Object job, ListCraftingInventory inventory, int maxPatterns, CraftingService craftingService,
            IEnergyService energyService, Level level) {
        new ECOCraftingEnergyTransaction().returnIdleCredit(energyService);
        return pushTasks(job, inventory, maxPatterns, craftingService);
    }

    @SuppressWarnings("unchecked")
    public static int pushTasks(Object job, ListCraftingInventory inventory, int maxPatterns, CraftingService service) {
        int pushed = 0;
        for (var task : ((Map<IPatternDetails, Long>) job).entrySet()) {
            var pattern = task.getKey();
            for (var provider : service.getProviders(pattern)) {
                var parallel = ECOParallelCraftingProviders.find(provider);
                long runs = parallel == null ? 0 : Math.min(Math.min(task.getValue(), maxPatterns - pushed), parallel.eco$getAvailableParallelSlots());
                if (runs <= 0) continue;
                var inputs = new KeyCounter[pattern.getInputs().length];
                for (int i = 0; i < inputs.length; i++) {
                    var input = pattern.getInputs()[i].getPossibleInputs()[0];
                    long amount = input.amount() * pattern.getInputs()[i].getMultiplier() * runs;
                    if (inventory.extract(input.what(), amount, Actionable.SIMULATE) < amount) return pushed;
                    inventory.extract(input.what(), amount, Actionable.MODULATE);
                    (inputs[i] = new KeyCounter()).add(input.what(), amount);
                }
                if (parallel.eco$pushPatternBatch(pattern, inputs, runs, UUID.randomUUID())) {
                    task.setValue(task.getValue() - runs);
                    pushed += (int) runs;
                    break;
                }
                for (var held : inputs) for (var e : held) inventory.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE);
            }
        }
        return pushed;
    }
}
