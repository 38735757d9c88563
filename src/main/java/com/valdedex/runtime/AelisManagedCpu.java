package com.valdedex.runtime;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Binds a managed crafting CPU cluster to its grid and the physical host CPU it stands in for. */
public final class AelisManagedCpu {
    private final IGrid grid;
    private final ICraftingCPU host;
    private final Runnable dirty;
    private Level lastLevel;
    private IGridNode sourceNode;
    /**
     * Static fields are set when the class initialises, before any instance exists, so this
     * reference is non-null.
     */
    private IActionSource source = NO_MACHINE;
    private static final IActionSource NO_MACHINE = IActionSource.empty();
    /**
     * A pivot is required at construction; its level is recorded as the fallback for level().
     */
    AelisManagedCpu(IGrid grid, ICraftingCPU host, Runnable dirty) {
        this.grid = Objects.requireNonNull(grid);
        this.host = Objects.requireNonNull(host);
        this.dirty = Objects.requireNonNull(dirty);
        lastLevel = Objects.requireNonNull(node(), "Cannot bind a crafting CPU to an empty grid").getLevel();
    }
    public static CraftingCPUCluster create(IGrid grid, ICraftingCPU host, Runnable dirty) {
        // The binding is attached to a detached cluster through its mixin Access interface.
        var binding = new AelisManagedCpu(grid, host, dirty);
        var cluster = new CraftingCPUCluster(BlockPos.ZERO, BlockPos.ZERO);
        ((Access) (Object) cluster).valdedex$bindManagedCpu(binding);
        // A worker runs only AEÆlis orders, which keep to the standard work loop.
        AelisCycleDispatchScope.assign(cluster.craftingLogic.getInventory());
        return cluster;
    }
    public static boolean managed(CraftingCPUCluster cluster) {
        return cluster instanceof Access access && access.valdedex$managedBinding() != null;
    }
    public ICraftingCPU host() { return host; }
    public IGridNode node() { return grid.getPivot(); }
    public Level level() {
        var node = node();
        // Keeps returning the last known level while the grid has no pivot.
        return node != null ? (lastLevel = node.getLevel()) : lastLevel;
    }
    public IActionSource source() {
        var node = node();
        // The source is rebuilt only when the pivot instance changes. A pivot whose owner is not
        // an action host gives the empty source.
        if (node != sourceNode) {
            sourceNode = node;
            source = node != null && node.getOwner() instanceof IActionHost owner
                    ? IActionSource.ofMachine(owner) : NO_MACHINE;
        }
        return source;
    }
    public void markDirty() { this.dirty.run(); }
    /** Implemented on crafting CPU clusters by mixin to hold their managed binding. */
    public interface Access {
        AelisManagedCpu valdedex$managedBinding();
        void valdedex$bindManagedCpu(AelisManagedCpu binding);
    }
}
