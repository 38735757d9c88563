/*
 * Gives the planner's traversal access to AE2's CraftingTreeProcess: the parent node, the pattern
 * details, the child nodes with their long amounts and three flags. It also lets the traversal
 * write the possible flag, the only field this bridge changes.
 */
package com.valdedex.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.crafting.CraftingTreeNode;
import appeng.crafting.CraftingTreeProcess;

import com.github.valdedex.crafting.aelis.AelisTreeTraversal;
import com.github.valdedex.integration.ae2.AelisCraftingTreeProcessBridge;

import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Opens AE2's tree process to the planner's traversal, with the node it belongs to. */
@Mixin(value = CraftingTreeProcess.class, remap = false)
public abstract class AelisCraftingTreeProcessBridgeMixin
        implements AelisCraftingTreeProcessBridge, AelisTreeTraversal.ParentProcess {
    @Shadow @Final private CraftingTreeNode parent;
    @Shadow @Final IPatternDetails details;
    @Shadow @Final private Map<CraftingTreeNode, Long> nodes;
    /**
     * The only field here that is not final, which is why a setter can exist for it.
     */
    @Shadow boolean possible;
    @Shadow private boolean limitQty;
    @Shadow private boolean containerItems;

    @Override
    public CraftingTreeNode aelis$parentNode() {
        return parent;
    }

    @Override
    public IPatternDetails molecularmanipulator$getDetails() {
        return details;
    }

    @Override
    public Map<CraftingTreeNode, Long> molecularmanipulator$getChildNodes() {
        // The process's own map of child nodes to long amounts, returned without a copy.
        return nodes;
    }

    @Override
    public boolean molecularmanipulator$isPossible() {
        return possible;
    }

    @Override
    public void molecularmanipulator$setPossible(boolean possible) {
        // Writes AE2's field directly, so AE2's later checks of this process see the planner's
        // verdict.
        this.possible = possible;
    }

    @Override
    public boolean molecularmanipulator$limitsQuantity() {
        return limitQty;
    }

    @Override
    public boolean molecularmanipulator$hasContainerItems() {
        return containerItems;
    }
}
