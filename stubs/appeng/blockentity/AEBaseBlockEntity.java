// Stand-in for AE2's AEBaseBlockEntity: save/load hooks, drops, settings export and orientation.
package appeng.blockentity;

import appeng.api.inventories.InternalInventory;
import appeng.api.orientation.BlockOrientation;
import appeng.util.SettingsFrom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class AEBaseBlockEntity extends BlockEntity {
    public static final ResourceLocation UPGRADES = ResourceLocation.fromNamespaceAndPath("ae2", "upgrades");
    private static final Map<BlockEntityType<?>, Item> ITEMS = new HashMap<>();

    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public static void registerBlockEntityItem(BlockEntityType<?> type, Item wat) {
        ITEMS.put(type, wat);
    }

    protected Item getItemFromBlockEntity() {
        return ITEMS.get(getType());
    }

    @Override
    protected final void loadAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.loadAdditional(data, registries);
        loadTag(data, registries);
    }

    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
    }

    public BlockOrientation getOrientation() {
        return BlockOrientation.get(getBlockState());
    }

    public void saveChanges() {
        setChanged();
    }

    public void markForUpdate() {
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
    }

    public void clearContent() {
    }

    @Nullable
    public InternalInventory getSubInventory(ResourceLocation id) {
        return null;
    }

    /**
     * Both settings hooks do nothing in this stub, whereas AE2's versions copy a block entity's
     * settings, such as its configuration and priority, into and out of the given component data.
     */
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, @Nullable Player player) {
    }

    public void importSettings(SettingsFrom mode, DataComponentMap input, @Nullable Player player) {
    }
}
