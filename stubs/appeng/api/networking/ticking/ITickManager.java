// Stand-in for AE2's ITickManager.
package appeng.api.networking.ticking;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridService;

public interface ITickManager extends IGridService {
    boolean alertDevice(IGridNode node);

    boolean sleepDevice(IGridNode node);

    boolean wakeDevice(IGridNode node);
}
