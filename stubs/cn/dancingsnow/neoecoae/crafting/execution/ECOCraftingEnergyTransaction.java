// Stand-in for NeoECOAE's ECOCraftingEnergyTransaction: a fast-path tick's power (accounting stays thin here).
package cn.dancingsnow.neoecoae.crafting.execution;

import appeng.api.networking.energy.IEnergyService;

public final class ECOCraftingEnergyTransaction {
    public void returnIdleCredit(IEnergyService energy) {
    }
}
