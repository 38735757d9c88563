package com.github.valdedex.integration.ae2;

import appeng.api.crafting.IPatternDetails;
import appeng.crafting.CraftingTreeNode;

import java.util.Map;

/** Implemented on AE2's CraftingTreeProcess: its pattern, inputs and flags. */
public interface AelisCraftingTreeProcessBridge {
    IPatternDetails molecularmanipulator$getDetails();

    /** Each input node with how many of its stack one craft takes. */
    Map<CraftingTreeNode, Long> molecularmanipulator$getChildNodes();

    boolean molecularmanipulator$isPossible();

    void molecularmanipulator$setPossible(boolean possible);

    boolean molecularmanipulator$limitsQuantity();

    boolean molecularmanipulator$hasContainerItems();
}
