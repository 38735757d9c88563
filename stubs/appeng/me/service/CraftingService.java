// Stand-in for AE2's CraftingService: the grid's patterns, crafting CPUs, calculations and submitted jobs.
package appeng.me.service;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSimulationRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.CraftingCalculation;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.service.helpers.NetworkCraftingProviders;
import com.google.common.collect.ImmutableSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import net.minecraft.world.level.Level;

public class CraftingService implements ICraftingService {
    private final IGrid grid;
    private final Set<CraftingCPUCluster> craftingCPUClusters = new LinkedHashSet<>();
    private final NetworkCraftingProviders craftingProviders = new NetworkCraftingProviders();
    private final Map<UUID, ICraftingLink> craftingLinks = new LinkedHashMap<>();
    private final Set<AEKey> emitableItems = new LinkedHashSet<>();
    private final List<CraftingCalculation> calculations = new ArrayList<>();

    public CraftingService(IGrid grid) {
        this.grid = grid;
    }

    public void addNode(IGridNode node, ICraftingProvider provider) {
        craftingProviders.addProvider(node, provider);
    }

    public void removeNode(IGridNode node) {
        craftingProviders.removeProvider(node);
        craftingCPUClusters.removeIf(cluster -> cluster.getNode() == node);
    }

    public void addGlobalProvider(ICraftingProvider provider) {
        craftingProviders.addGlobalProvider(provider);
    }

    public void addCpu(CraftingCPUCluster cluster) {
        craftingCPUClusters.add(cluster);
    }

    public void setEmitable(AEKey what) {
        emitableItems.add(what);
    }

    @Override
    public Collection<IPatternDetails> getCraftingFor(AEKey whatToCraft) {
        return craftingProviders.getCraftingFor(whatToCraft);
    }

    public Iterable<ICraftingProvider> getProviders(IPatternDetails pattern) {
        return craftingProviders.getProviders(pattern);
    }

    @Override
    public boolean canEmitFor(AEKey what) {
        return emitableItems.contains(what);
    }

    @Override
    public boolean isCraftable(AEKey what) {
        return !getCraftingFor(what).isEmpty() || canEmitFor(what);
    }

    // The calculation runs its first slice before this returns; later slices run at the grid's server ticks.
    @Override
    public Future<ICraftingPlan> beginCraftingCalculation(Level level, ICraftingSimulationRequester simRequester,
            AEKey what, long amount, CalculationStrategy strategy) {
        var calculation = new CraftingCalculation(level, grid, simRequester, new GenericStack(what, amount), strategy);
        var task = new FutureTask<>(calculation::run);
        calculation.start(task);
        if (!task.isDone()) calculations.add(calculation);
        return task;
    }

    @Override
    public ICraftingSubmitResult submitJob(ICraftingPlan job, ICraftingRequester requestingMachine, ICraftingCPU target,
            boolean prioritizePower, IActionSource src) {
        // Unlike AE2, which ranks the candidate CPUs, this stub ignores prioritizePower and takes
        // the first idle, auto-selectable CPU in insertion order that has enough storage.
        CraftingCPUCluster selected = null;
        if (target instanceof CraftingCPUCluster cluster && craftingCPUClusters.contains(cluster)) selected = cluster;
        else if (target == null)
            for (var cluster : craftingCPUClusters)
                if (!cluster.isBusy() && cluster.canBeAutoSelectedFor(src) && cluster.getAvailableStorage() >= job.bytes()) {
                    selected = cluster;
                    break;
                }
        if (selected == null) {
            var code = craftingCPUClusters.isEmpty() ? CraftingSubmitErrorCode.NO_CPU_FOUND
                    : CraftingSubmitErrorCode.NO_SUITABLE_CPU_FOUND;
            return new ICraftingSubmitResult() {
                @Override public CraftingSubmitErrorCode errorCode() { return code; }
                @Override public Object errorDetail() { return null; }
                @Override public ICraftingLink link() { return null; }
            };
        }
        var result = selected.submitJob(grid, job, src, requestingMachine);
        if (result.successful() && result.link() != null) craftingLinks.put(result.link().getCraftingID(), result.link());
        return result;
    }

    public ImmutableSet<ICraftingCPU> getCpus() {
        return ImmutableSet.copyOf(craftingCPUClusters);
    }

    public boolean hasCpu(ICraftingCPU cpu) {
        return craftingCPUClusters.contains(cpu);
    }

    public void onServerEndTick() {
        calculations.removeIf(CraftingCalculation::simulateFor);
        craftingLinks.values().removeIf(link -> link.isCanceled() || link.isDone());
        for (var cpu : craftingCPUClusters) cpu.craftingLogic.tickCraftingLogic(grid.getEnergyService(), this);
    }

    public void addLink(appeng.crafting.CraftingLink link) {
        craftingLinks.put(link.getCraftingID(), link);
    }
}
