// Stand-in for AE2's IGridConnectedBlockEntity.
package appeng.blockentity.grid;

import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;

public interface IGridConnectedBlockEntity extends IActionHost {
    IManagedGridNode getMainNode();

    void saveChanges();

    default void onMainNodeStateChanged(IGridNodeListener.State reason) {
    }
}
