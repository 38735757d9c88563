/*
 * Gives the planner's traversal direct access to AE2's CraftingTreeNode: its shadowed fields are
 * returned as they are and two protected methods are forwarded, and every node built counts toward
 * its calculation's progress. The traversal reaches the node only through the bridge interface, so
 * each getter returns the node's own field, with no copy and no checks.
 */
package com.valdedex.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEKey;
import appeng.crafting.CraftingCalculation;
import appeng.crafting.CraftingTreeNode;
import appeng.crafting.CraftingTreeProcess;
import appeng.crafting.execution.InputTemplate;
import appeng.crafting.inv.CraftingSimulationState;

import com.github.valdedex.crafting.aelis.AelisTreeTraversal;
import com.github.valdedex.integration.ae2.AelisCraftingTreeNodeBridge;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Opens AE2's tree node to the planner's traversal. */
@Mixin(value = CraftingTreeNode.class, remap = false)
public abstract class AelisCraftingTreeNodeBridgeMixin implements AelisCraftingTreeNodeBridge {
    /**
     * The calculation that built this node; it is the object whose node count rises when the node
     * is constructed.
     */
    @Shadow @Final private CraftingCalculation job;
    @Shadow @Final private AEKey what;
    /**
     * The node's requested amount as AE2's long, not the planner's exact BigInteger amount.
     */
    @Shadow @Final private long amount;
    @Shadow @Final private IPatternDetails.IInput parentInput;
    @Shadow @Final private boolean canEmit;
    /**
     * Not final, so AE2 may replace the list; the getter returns whatever list the node holds when
     * it is called.
     */
    @Shadow private ArrayList<CraftingTreeProcess> processes;

    @Shadow
    protected abstract void buildChildPatterns();

    @Shadow
    protected abstract Iterable<InputTemplate> getValidItemTemplates(CraftingSimulationState inv);

    /** Each node the tree builds counts towards its calculation's progress. */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void valdedex$countNode(CallbackInfo ci) {
        // In AelisCraftingCalculationMixin this raises aelis$nodes, which the next handlePausing
        // reports to the progress handle together with the step count.
        if (job instanceof AelisTreeTraversal.Calculation calculation) calculation.aelis$nodeDiscovered();
    }

    @Override
    public CraftingCalculation molecularmanipulator$getJob() {
        return job;
    }

    @Override
    public AEKey molecularmanipulator$getWhat() {
        return what;
    }

    @Override
    public long molecularmanipulator$getAmount() {
        return amount;
    }

    @Override
    public IPatternDetails.IInput molecularmanipulator$getParentInput() {
        return parentInput;
    }

    @Override
    public boolean molecularmanipulator$canEmit() {
        return canEmit;
    }

    @Override
    public ArrayList<CraftingTreeProcess> molecularmanipulator$getProcesses() {
        // The node's own list is returned, so the caller sees, and any change it makes touches,
        // the processes AE2 works with.
        return processes;
    }

    @Override
    public void molecularmanipulator$buildChildPatterns() {
        // Runs AE2's own child-pattern building on this node, which fills the processes list.
        buildChildPatterns();
    }

    @Override
    public Iterable<InputTemplate> molecularmanipulator$getValidItemTemplates(CraftingSimulationState inventory) {
        // The inventory is passed straight to AE2, which picks the input templates that are valid
        // for it.
        return getValidItemTemplates(inventory);
    }
}
