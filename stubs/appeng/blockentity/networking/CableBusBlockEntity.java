// Stand-in for AE2's CableBusBlockEntity: a cable (the block's own node) holding one part per side.
package appeng.blockentity.networking;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.core.definitions.AEBlocks;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class CableBusBlockEntity extends AENetworkedBlockEntity implements IPartHost {
    private final Map<Direction, IPart> parts = new EnumMap<>(Direction.class);

    public CableBusBlockEntity(BlockPos pos, BlockState state) {
        super(AEBlocks.CABLE_BUS_ENTITY, pos, state);
    }

    @Override
    @Nullable
    public IPart getPart(@Nullable Direction side) {
        // A null side gives null in this stub, while AE2 gives the cable part for null.
        return side == null ? null : parts.get(side);
    }

    public <P extends IPart> P addPart(IPartItem<P> item, Direction side) {
        var part = item.createPart();
        // This stub does no occupancy check, so a part already on that side is overwritten without
        // removeFromWorld; AE2 refuses an occupied side and returns null.
        parts.put(side, part);
        part.setPartHostInfo(side, this, this);
        if (level != null && !level.isClientSide() && getMainNode().isReady()) part.addToWorld();
        markForSave();
        return part;
    }

    public Map<Direction, IPart> getParts() {
        return parts;
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    @Override
    public void markForSave() {
        saveChanges();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide()) parts.values().forEach(IPart::addToWorld);
    }

    @Override
    public void setRemoved() {
        parts.values().forEach(IPart::removeFromWorld);
        super.setRemoved();
    }

    public void onNeighborChanged() {
        parts.values().forEach(IPart::onNeighborChanged);
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        parts.forEach((side, part) -> {
            var tag = new CompoundTag();
            tag.putString("id", BuiltInRegistries.ITEM.getKey(part.getPartItem().asItem()).toString());
            part.writeToNBT(tag, registries);
            data.put(side.getName(), tag);
        });
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        for (var side : Direction.values()) {
            if (data.contains(side.getName())
                    && BuiltInRegistries.ITEM.get(ResourceLocation.parse(data.getCompound(side.getName()).getString("id"))) instanceof IPartItem<?> item) {
                addPart(item, side).readFromNBT(data.getCompound(side.getName()), registries);
            }
        }
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        parts.values().forEach(part -> {
            drops.add(new ItemStack(part.getPartItem()));
            part.addAdditionalDrops(drops, false);
        });
    }
}
