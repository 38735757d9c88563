// Stand-in for AE2's IGridNode.
package appeng.api.networking;

import net.minecraft.server.level.ServerLevel;

public interface IGridNode {
    IGrid getGrid();

    ServerLevel getLevel();

    Object getOwner();

    <T> T getService(Class<T> serviceClass);

    boolean isActive();

    boolean isOnline();

    boolean isPowered();

    boolean hasGridBooted();
}
