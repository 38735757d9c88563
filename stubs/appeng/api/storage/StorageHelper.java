// Stand-in for AE2's StorageHelper: power-checked network moves and crafting link loading.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.crafting.CraftingLink;
import net.minecraft.nbt.CompoundTag;

public final class StorageHelper {
    private StorageHelper() {
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src) {
        return poweredExtraction(energy, inv, what, amount, src, Actionable.MODULATE);
    }

    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src,
            Actionable mode) {
        long retrieved = inv.extract(what, amount, Actionable.SIMULATE, src);
        long affordable = affordable(energy, what, retrieved);
        if (affordable <= 0 || mode == Actionable.SIMULATE) return Math.max(0, affordable);
        long taken = inv.extract(what, affordable, Actionable.MODULATE, src);
        // Power is charged for the amount actually taken; AE2 charges for the amount the simulated
        // extract reported.
        energy.extractAEPower((double) taken / what.getAmountPerOperation(), Actionable.MODULATE, PowerMultiplier.CONFIG);
        return taken;
    }

    public static long poweredInsert(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src) {
        return poweredInsert(energy, inv, what, amount, src, Actionable.MODULATE);
    }

    public static long poweredInsert(IEnergySource energy, MEStorage inv, AEKey what, long amount, IActionSource src,
            Actionable mode) {
        long possible = affordable(energy, what, inv.insert(what, amount, Actionable.SIMULATE, src));
        if (possible <= 0 || mode == Actionable.SIMULATE) return Math.max(0, possible);
        long stored = inv.insert(what, possible, Actionable.MODULATE, src);
        energy.extractAEPower((double) stored / what.getAmountPerOperation(), Actionable.MODULATE, PowerMultiplier.CONFIG);
        return stored;
    }

    private static long affordable(IEnergySource energy, AEKey what, long amount) {
        double perOp = what.getAmountPerOperation();
        double power = energy.extractAEPower(amount / perOp, Actionable.SIMULATE, PowerMultiplier.CONFIG);
        return Math.min(amount, (long) (power * perOp + 0.9));
    }

    public static ICraftingLink loadCraftingLink(CompoundTag tag, ICraftingRequester requester) {
        return new CraftingLink(tag, requester);
    }
}
