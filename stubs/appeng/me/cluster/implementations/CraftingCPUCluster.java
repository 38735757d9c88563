// Stand-in for AE2's CraftingCPUCluster: a crafting CPU (node, storage, co-processors, name) whose job runs in its craftingLogic.
package appeng.me.cluster.implementations;

import appeng.api.config.CpuSelectionMode;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.crafting.execution.CraftingCpuLogic;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class CraftingCPUCluster implements ICraftingCPU {
    public final CraftingCpuLogic craftingLogic = new CraftingCpuLogic(this);
    private IGridNode node;
    private long storage;
    private int coProcessors;
    private Component name;
    private CpuSelectionMode selectionMode = CpuSelectionMode.ANY;

    /** A cluster formed between two corners, with no blocks yet. */
    public CraftingCPUCluster(BlockPos boundsMin, BlockPos boundsMax) {
    }

    /** A formed cluster: its core's node, the storage of its storage blocks, its co-processors and name. */
    public CraftingCPUCluster(IGridNode node, long storage, int coProcessors, Component name) {
        this.node = node;
        this.storage = storage;
        this.coProcessors = coProcessors;
        this.name = name;
    }

    public ICraftingSubmitResult submitJob(IGrid grid, ICraftingPlan plan, IActionSource src, ICraftingRequester requester) {
        return craftingLogic.trySubmitJob(grid, plan, src, requester);
    }

    public IGridNode getNode() {
        return node;
    }

    public Level getLevel() {
        return node == null ? null : node.getLevel();
    }

    public IActionSource getSrc() {
        // This gives an empty source, while AE2 returns a machine source tied to the cluster.
        return IActionSource.empty();
    }

    /**
     * This is empty in this stub, while AE2 has the cluster's blocks save their changes.
     */
    public void markDirty() {
    }

    public boolean canBeAutoSelectedFor(IActionSource source) {
        return switch (getSelectionMode()) {
            case ANY -> true;
            case PLAYER_ONLY -> source.player().isPresent();
            case MACHINE_ONLY -> source.player().isEmpty();
        };
    }

    public void setSelectionMode(CpuSelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public boolean isBusy() {
        return craftingLogic.hasJob();
    }

    @Override
    public CraftingJobStatus getJobStatus() {
        return craftingLogic.getJobStatus();
    }

    @Override
    public void cancelJob() {
        craftingLogic.cancel();
    }

    @Override
    public long getAvailableStorage() {
        // Storage and co-processor counts stay fixed at construction here, while AE2 sums them
        // from the cluster's blocks.
        return storage;
    }

    @Override
    public int getCoProcessors() {
        return coProcessors;
    }

    @Override
    public Component getName() {
        return name;
    }

    @Override
    public CpuSelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        craftingLogic.writeToNBT(data, registries);
    }

    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        craftingLogic.readFromNBT(data, registries);
    }
}
