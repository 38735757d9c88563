// Stand-in for AE2's CraftingCpuLogic: a CPU's job (taken stock, pattern runs pushed to providers, awaited output), cancel and NBT.
package appeng.crafting.execution;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.CraftingLink;
import appeng.crafting.inv.ListCraftingInventory;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.service.CraftingService;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import org.jetbrains.annotations.Nullable;

public class CraftingCpuLogic {
    private final CraftingCPUCluster cluster;
    private final ListCraftingInventory inventory = new ListCraftingInventory();
    private @Nullable Job job;
    private @Nullable CraftingLink lastLink;

    /** A running job: the final output still awaited, pattern runs left to push, outputs in flight. */
    private record Job(CraftingLink link, GenericStack finalOutput, Map<IPatternDetails, Long> tasks, KeyCounter waitingFor) {
    }

    public CraftingCpuLogic(CraftingCPUCluster cluster) {
        this.cluster = cluster;
    }

    public ICraftingSubmitResult trySubmitJob(IGrid grid, ICraftingPlan plan, IActionSource src,
            @Nullable ICraftingRequester requester) {
        if (job != null) return CraftingSubmitResult.CPU_BUSY;
        if (cluster.getNode() == null || !cluster.getNode().isActive()) return CraftingSubmitResult.CPU_OFFLINE;
        if (cluster.getAvailableStorage() < plan.bytes()) return CraftingSubmitResult.CPU_TOO_SMALL;
        if (!plan.missingItems().isEmpty()) return CraftingSubmitResult.INCOMPLETE_PLAN;
        var storage = grid.getStorageService().getInventory();
        for (var used : plan.usedItems())
            if (storage.extract(used.getKey(), used.getLongValue(), Actionable.SIMULATE, src) < used.getLongValue())
                return CraftingSubmitResult.missingIngredient(new GenericStack(used.getKey(), used.getLongValue()));
        for (var used : plan.usedItems())
            inventory.insert(used.getKey(), storage.extract(used.getKey(), used.getLongValue(), Actionable.MODULATE, src),
                    Actionable.MODULATE);
        lastLink = new CraftingLink(UUID.randomUUID(), requester);
        job = new Job(lastLink, plan.finalOutput(), new LinkedHashMap<>(plan.patternTimes()), new KeyCounter());
        cluster.markDirty();
        return CraftingSubmitResult.successful(lastLink);
    }

    /** Cancels a job whose link was cancelled, else pushes one run of each pattern whose inputs are in stock. */
    public void tickCraftingLogic(IEnergyService energy, CraftingService service) {
        if (job == null) return;
        if (job.link.isCanceled()) {
            cancel();
            return;
        }
        for (var task : job.tasks.entrySet()) {
            if (task.getValue() <= 0) continue;
            var pattern = task.getKey();
            for (var provider : service.getProviders(pattern)) {
                if (provider.isBusy()) continue;
                var inputs = extractInputs(pattern);
                if (inputs == null) break;
                if (provider.pushPattern(pattern, inputs)) {
                    task.setValue(task.getValue() - 1);
                    for (var out : pattern.getOutputs()) job.waitingFor.add(out.what(), out.amount());
                    cluster.markDirty();
                    break;
                }
                for (var holder : inputs) for (var e : holder) inventory.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE);
            }
        }
    }

    private KeyCounter @Nullable [] extractInputs(IPatternDetails pattern) {
        var inputs = pattern.getInputs();
        var holders = new KeyCounter[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            var wanted = inputs[i].getPossibleInputs()[0];
            if (inventory.extract(wanted.what(), wanted.amount(), Actionable.SIMULATE) < wanted.amount()) {
                for (int j = 0; j < i; j++) for (var e : holders[j]) inventory.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE);
                return null;
            }
            inventory.extract(wanted.what(), wanted.amount(), Actionable.MODULATE);
            holders[i] = new KeyCounter();
            holders[i].add(wanted.what(), wanted.amount());
        }
        return holders;
    }

    public boolean hasJob() {
        return job != null;
    }

    public @Nullable CraftingJobStatus getJobStatus() {
        // Progress and elapsed time are always 0 in this stub; AE2 fills them from the job's
        // remaining item count and its start time.
        return job == null ? null : new CraftingJobStatus(job.finalOutput, job.finalOutput.amount(), 0, 0);
    }

    public ListCraftingInventory getInventory() {
        return inventory;
    }

    public @Nullable CraftingLink getLastLink() {
        return lastLink;
    }

    /** Ends the job and returns the stock to the network; what the network does not take stays here. */
    public void cancel() {
        if (job == null) return;
        var link = job.link;
        job = null;
        link.cancel();
        var node = cluster.getNode();
        if (node != null && node.getGrid() != null) {
            var storage = node.getGrid().getStorageService().getInventory();
            for (var entry : java.util.List.copyOf(inventory.list.keySet())) {
                long inserted = storage.insert(entry, inventory.list.get(entry), Actionable.MODULATE, cluster.getSrc());
                inventory.extract(entry, inserted, Actionable.MODULATE);
            }
        }
        cluster.markDirty();
    }

    /**
     * Besides the unpushed pattern runs, the awaited outputs are not saved either; AE2 writes the
     * whole running job.
     */
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        data.put("inventory", inventory.writeInventory(registries));
        if (job == null) return;
        var jobTag = new CompoundTag();
        var linkTag = new CompoundTag();
        job.link.writeToNBT(linkTag);
        jobTag.put("link", linkTag);
        jobTag.put("finalOutput", GenericStack.writeTag(registries, job.finalOutput));
        data.put("job", jobTag);
    }

    /** Pattern runs not yet pushed are not saved by this stand-in; a loaded job awaits its output. */
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        inventory.readInventory(registries, data.getList("inventory", Tag.TAG_COMPOUND));
        job = null;
        if (data.get("job") instanceof CompoundTag jobTag) {
            lastLink = new CraftingLink(jobTag.getCompound("link"), null);
            job = new Job(lastLink, GenericStack.readTag(registries, jobTag.getCompound("finalOutput")), new LinkedHashMap<>(),
                    new KeyCounter());
        }
    }
}
