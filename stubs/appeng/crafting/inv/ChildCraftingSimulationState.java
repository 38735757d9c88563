// Stand-in for AE2's ChildCraftingSimulationState: a layer over another simulation state.
package appeng.crafting.inv;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

public class ChildCraftingSimulationState extends CraftingSimulationState {
    private final CraftingSimulationState parent;

    public ChildCraftingSimulationState(CraftingSimulationState parent) {
        this.parent = parent;
    }

    @Override
    protected long simulateExtractParent(AEKey what, long amount) {
        return parent.extract(what, amount, Actionable.SIMULATE);
    }

    @Override
    protected Iterable<AEKey> findFuzzyParent(AEKey input) {
        return parent.findFuzzyTemplates(input);
    }
}
