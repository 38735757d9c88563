// Stand-in for AE2's CraftingTreeNode: one requested key, served from stock, emitters or its patterns.
package appeng.crafting;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.execution.CraftingCpuHelper;
import appeng.crafting.execution.InputTemplate;
import appeng.crafting.inv.ChildCraftingSimulationState;
import appeng.crafting.inv.CraftingSimulationState;
import java.util.ArrayList;
import java.util.List;

public class CraftingTreeNode {
    private final ICraftingService cc;
    private final CraftingTreeProcess parent;
    private final CraftingCalculation job;
    private final IPatternDetails.IInput parentInput;
    private final AEKey what;
    private final long amount;
    private final boolean canEmit;
    private ArrayList<CraftingTreeProcess> processes;

    public CraftingTreeNode(ICraftingService cc, CraftingCalculation job, GenericStack wanted,
            CraftingTreeProcess parent, IPatternDetails.IInput parentInput) {
        this.cc = cc;
        this.job = job;
        this.parent = parent;
        this.parentInput = parentInput;
        var chosen = parentInput == null ? wanted : findCraftedStack(parentInput);
        this.what = chosen.what();
        this.amount = chosen.amount();
        this.canEmit = cc.canEmitFor(what);
    }

    // Of an input's possible stacks, the first that some pattern crafts, else the first.
    private GenericStack findCraftedStack(IPatternDetails.IInput input) {
        var possible = input.getPossibleInputs();
        for (var stack : possible) if (!cc.getCraftingFor(stack.what()).isEmpty()) return stack;
        return possible[0];
    }

    protected void buildChildPatterns() {
        if (processes != null) return;
        processes = new ArrayList<>();
        for (var details : cc.getCraftingFor(what))
            if (parent == null || parent.notRecursive(details)) processes.add(new CraftingTreeProcess(cc, job, details, this));
    }

    // A pattern that makes this node's key or a key above it would loop.
    boolean notRecursive(IPatternDetails details) {
        for (var output : details.getOutputs()) if (output.what().equals(what)) return false;
        return parent == null || parent.notRecursive(details);
    }

    protected Iterable<InputTemplate> getValidItemTemplates(CraftingSimulationState inv) {
        if (parentInput == null) return List.of(new InputTemplate(what, 1));
        var valid = new ArrayList<InputTemplate>();
        for (var stack : parentInput.getPossibleInputs())
            for (var template : inv.findFuzzyTemplates(stack.what()))
                if (parentInput.isValid(template, job.getLevel())) {
                    var candidate = new InputTemplate(template, stack.amount());
                    if (!valid.contains(candidate)) valid.add(candidate);
                }
        return valid;
    }

    /** Takes requestedAmount times this node's stack from stock, emitters or patterns. */
    void request(CraftingSimulationState inv, long requestedAmount, KeyCounter containerItems)
            throws CraftBranchFailure, InterruptedException {
        job.handlePausing();
        for (var template : getValidItemTemplates(inv)) {
            long taken = CraftingCpuHelper.extractTemplates(inv, template, requestedAmount);
            if (taken > 0 && containerItems != null && parentInput.getRemainingKey(template.key()) != null)
                containerItems.add(parentInput.getRemainingKey(template.key()), taken);
            requestedAmount -= taken;
            if (requestedAmount == 0) return;
        }
        long needed = requestedAmount * amount;
        if (canEmit) {
            inv.emitItems(what, needed);
            return;
        }
        buildChildPatterns();
        for (var process : processes) {
            if (!process.possible) continue;
            long output = process.getOutputCount(what);
            if (output <= 0) continue;
            long times = process.limitsQuantity() ? 1 : (needed + output - 1) / output;
            while (needed > 0) {
                var child = new ChildCraftingSimulationState(inv);
                try {
                    process.request(child, times);
                } catch (CraftBranchFailure failure) {
                    process.possible = false;
                    break;
                }
                child.applyDiff(inv);
                needed -= inv.extract(what, needed, Actionable.MODULATE);
                if (!process.limitsQuantity()) break;
            }
            if (needed == 0) return;
        }
        if (job.isSimulation()) {
            job.addMissing(what, needed);
            return;
        }
        throw new CraftBranchFailure(what, needed);
    }

    long getNodeCount() {
        long count = 1;
        if (processes != null) for (var process : processes) count += process.getNodeCount();
        return count;
    }

    boolean hasMultiplePaths() {
        if (processes == null) return false;
        if (processes.size() > 1) return true;
        for (var process : processes) if (process.hasMultiplePaths()) return true;
        return false;
    }
}
