package com.github.valdedex.integration.ae2;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEKey;
import appeng.crafting.CraftingCalculation;
import appeng.crafting.CraftingTreeProcess;
import appeng.crafting.execution.InputTemplate;
import appeng.crafting.inv.CraftingSimulationState;

import java.util.ArrayList;

/** Implemented on AE2's CraftingTreeNode: its state and steps, for the planner's own traversal. */
public interface AelisCraftingTreeNodeBridge {
    CraftingCalculation molecularmanipulator$getJob();

    AEKey molecularmanipulator$getWhat();

    long molecularmanipulator$getAmount();

    IPatternDetails.IInput molecularmanipulator$getParentInput();

    boolean molecularmanipulator$canEmit();

    /** Null until the node's patterns were built. */
    ArrayList<CraftingTreeProcess> molecularmanipulator$getProcesses();

    void molecularmanipulator$buildChildPatterns();

    Iterable<InputTemplate> molecularmanipulator$getValidItemTemplates(CraftingSimulationState inventory);
}
