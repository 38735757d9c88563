// Stand-in for AE2's EnergyService: a power store, unlimited unless set.
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergyService;

public class EnergyService implements IEnergyService {
    /**
     * Power starts unlimited here, unlike AE2, where a grid's power comes from its sources and
     * storage.
     */
    private double stored = Double.POSITIVE_INFINITY;

    public void setStoredPower(double stored) {
        this.stored = stored;
    }

    @Override
    public double getStoredPower() {
        return stored;
    }

    @Override
    public boolean isNetworkPowered() {
        return stored > 0;
    }

    @Override
    public double extractAEPower(double amt, Actionable mode, PowerMultiplier multiplier) {
        double wanted = multiplier.multiply(amt), got = Math.min(wanted, stored);
        if (mode == Actionable.MODULATE) stored -= got;
        return multiplier.divide(got);
    }
}
