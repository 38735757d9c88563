// Stand-in for AE2's ICraftingSimulationRequester.
package appeng.api.networking.crafting;

import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import org.jetbrains.annotations.Nullable;

public interface ICraftingSimulationRequester {
    @Nullable
    IActionSource getActionSource();

    @Nullable
    default IGridNode getGridNode() {
        var source = getActionSource();
        return source == null ? null : source.machine().map(h -> h.getActionableNode()).orElse(null);
    }
}
