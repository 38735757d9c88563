// Stand-in for NeoForge's RegisterCapabilitiesEvent (fired on the mod bus).
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> blockEntityType, ICapabilityProvider<? super BE, C, T> provider) {
        capability.register(blockEntityType, provider);
    }

    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider,
            Block... blocks) {
        for (var block : blocks) capability.byBlock.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    /** Whether a provider of the capability is registered for the block or for a block entity type it is valid for. */
    public boolean isBlockRegistered(BlockCapability<?, ?> capability, Block block) {
        return capability.byBlock.containsKey(block)
                || capability.byType.keySet().stream().anyMatch(type -> type.isValid(block.defaultBlockState()));
    }
}
