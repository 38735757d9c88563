// Stand-in for AE2's IEnergyService.
package appeng.api.networking.energy;

import appeng.api.networking.IGridService;

public interface IEnergyService extends IGridService, IEnergySource {
    double getStoredPower();

    boolean isNetworkPowered();
}
