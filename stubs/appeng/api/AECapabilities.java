// Stand-in for AE2's AECapabilities.
package appeng.api;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.storage.MEStorage;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * Declares only three of AE2's sided block capabilities, while AE2's own class defines more.
 */
public final class AECapabilities {
    public static final BlockCapability<MEStorage, Direction> ME_STORAGE =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("ae2", "me_storage"), MEStorage.class);
    public static final BlockCapability<GenericInternalInventory, Direction> GENERIC_INTERNAL_INV =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("ae2", "generic_internal_inv"),
                    GenericInternalInventory.class);
    public static final BlockCapability<IInWorldGridNodeHost, Direction> IN_WORLD_GRID_NODE_HOST =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("ae2", "inworld_gridnode_host"),
                    IInWorldGridNodeHost.class);

    private AECapabilities() {
    }
}
