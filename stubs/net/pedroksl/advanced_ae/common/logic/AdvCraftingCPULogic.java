// Stand-in for AdvancedAE's AdvCraftingCPULogic: a quantum CPU's job, pushing one pattern run at a time.
package net.pedroksl.advanced_ae.common.logic;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.CraftingLink;
import appeng.crafting.execution.CraftingSubmitResult;
import appeng.crafting.inv.ListCraftingInventory;
import appeng.me.service.CraftingService;
import java.util.UUID;
import net.minecraft.world.level.Level;
import net.pedroksl.advanced_ae.common.cluster.AdvCraftingCPU;

public class AdvCraftingCPULogic {
    final AdvCraftingCPU cpu;
    private ExecutingCraftingJob job;
    private final ListCraftingInventory inventory = new ListCraftingInventory();
    private CraftingLink lastLink;

    public AdvCraftingCPULogic(AdvCraftingCPU cpu) {
        this.cpu = cpu;
    }

    /**
     * Unlike the CPU logic in AdvancedAE, this stub does not check whether the CPU is online or
     * whether its storage is big enough before taking the job.
     */
    public ICraftingSubmitResult trySubmitJob(IGrid grid, ICraftingPlan plan, IActionSource src, ICraftingRequester requester) {
        if (job != null) return CraftingSubmitResult.CPU_BUSY;
        var storage = grid.getStorageService().getInventory();
        for (var used : plan.usedItems())
            if (storage.extract(used.getKey(), used.getLongValue(), Actionable.SIMULATE, src) < used.getLongValue())
                return CraftingSubmitResult.INCOMPLETE_PLAN;
        for (var used : plan.usedItems())
            inventory.insert(used.getKey(), storage.extract(used.getKey(), used.getLongValue(), Actionable.MODULATE, src), Actionable.MODULATE);
        lastLink = new CraftingLink(UUID.randomUUID(), requester);
        job = new ExecutingCraftingJob(lastLink, plan.patternTimes());
        cpu.markDirty();
        return CraftingSubmitResult.successful(lastLink);
    }

    /** Pushes single pattern runs whose inputs are in stock; returns the runs pushed. */
    public int executeCrafting(int maxPatterns, CraftingService craftingService, IEnergyService energyService, Level level) {
        if (job == null || job.suspended) return 0;
        int pushed = 0;
        for (var tasks = job.tasks.entrySet().iterator(); tasks.hasNext() && pushed < maxPatterns;) {
            var task = tasks.next();
            var pattern = task.getKey();
            for (var provider : craftingService.getProviders(pattern)) {
                if (provider.isBusy()) continue;
                var inputs = new KeyCounter[pattern.getInputs().length];
                boolean stocked = true;
                for (int i = 0; i < inputs.length && stocked; i++) {
                    var input = pattern.getInputs()[i].getPossibleInputs()[0];
                    long amount = input.amount() * pattern.getInputs()[i].getMultiplier();
                    stocked = inventory.extract(input.what(), amount, Actionable.SIMULATE) == amount;
                    if (stocked) (inputs[i] = new KeyCounter()).add(input.what(), inventory.extract(input.what(), amount, Actionable.MODULATE));
                }
                if (stocked && provider.pushPattern(pattern, inputs)) {
                    for (var output : pattern.getOutputs()) job.waitingFor.insert(output.what(), output.amount(), Actionable.MODULATE);
                    if (--task.getValue().value == 0) tasks.remove();
                    cpu.markDirty();
                    pushed++;
                    break;
                }
                for (var held : inputs) if (held != null) for (var e : held) inventory.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE);
                if (!stocked) break;
            }
        }
        return pushed;
    }

    /**
     * Unlike AdvancedAE, where changes are passed on to listeners such as the status screen, this
     * stub's body does nothing.
     */
    private void postChange(AEKey what) {
        // Listeners (the CPU status screen) stay thin here.
    }

    public void setJobSuspended(boolean suspended) {
        if (job != null) job.suspended = suspended;
    }

    public boolean hasJob() {
        return job != null;
    }

    public ListCraftingInventory getInventory() {
        return inventory;
    }

    public CraftingLink getLastLink() {
        return lastLink;
    }
}
