// Stand-in for AE2's CraftingTreeProcess: one pattern under a tree node, with a child node per input.
package appeng.crafting;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.CraftingSimulationState;
import java.util.LinkedHashMap;
import java.util.Map;

public class CraftingTreeProcess {
    private final CraftingTreeNode parent;
    final IPatternDetails details;
    private final CraftingCalculation job;
    private final Map<CraftingTreeNode, Long> nodes = new LinkedHashMap<>();
    boolean possible = true;
    // Inputs that leave a container behind are crafted one batch at a time.
    private boolean limitQty;
    private boolean containerItems;

    public CraftingTreeProcess(ICraftingService cc, CraftingCalculation job, IPatternDetails details,
            CraftingTreeNode craftingTreeNode) {
        this.parent = craftingTreeNode;
        this.details = details;
        this.job = job;
        for (var input : details.getInputs()) {
            var first = input.getPossibleInputs()[0];
            if (input.getRemainingKey(first.what()) != null) containerItems = true;
            nodes.put(new CraftingTreeNode(cc, job, first, this, input), input.getMultiplier());
        }
        limitQty = containerItems;
    }

    boolean notRecursive(IPatternDetails details) {
        return parent.notRecursive(details);
    }

    long getOutputCount(appeng.api.stacks.AEKey what) {
        long count = 0;
        for (var output : details.getOutputs()) if (what.matches(output)) count += output.amount();
        return count;
    }

    boolean limitsQuantity() {
        return limitQty;
    }

    void request(CraftingSimulationState inv, long times) throws CraftBranchFailure, InterruptedException {
        var containers = containerItems ? new KeyCounter() : null;
        for (var entry : nodes.entrySet()) entry.getKey().request(inv, entry.getValue() * times, containers);
        if (containers != null)
            for (var returned : containers) inv.insert(returned.getKey(), returned.getLongValue(), Actionable.MODULATE);
        for (var output : details.getOutputs()) inv.insert(output.what(), output.amount() * times, Actionable.MODULATE);
        inv.addCrafting(details, times);
        inv.addBytes(times);
    }

    long getNodeCount() {
        long count = 1;
        for (var node : nodes.keySet()) count += node.getNodeCount();
        return count;
    }

    boolean hasMultiplePaths() {
        for (var node : nodes.keySet()) if (node.hasMultiplePaths()) return true;
        return false;
    }
}
