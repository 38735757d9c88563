// Stand-in for AE2's InitCapabilityProviders: adds the fluid handler adapter to every block that exposes a generic internal inventory.
package appeng.init;

import appeng.api.AECapabilities;
import appeng.helpers.externalstorage.GenericStackFluidStorage;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class InitCapabilityProviders {
    /** Registered at the lowest priority, after the mods have registered their own capabilities. */
    public static void register(RegisterCapabilitiesEvent event) {
        for (var block : BuiltInRegistries.BLOCK) {
            if (!event.isBlockRegistered(AECapabilities.GENERIC_INTERNAL_INV, block)) continue;
            event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, state, blockEntity, side) -> {
                var inv = AECapabilities.GENERIC_INTERNAL_INV.getCapability(level, pos, state, blockEntity, side);
                return inv == null ? null : new GenericStackFluidStorage(inv);
            }, block);
        }
    }

    private InitCapabilityProviders() {
    }
}
