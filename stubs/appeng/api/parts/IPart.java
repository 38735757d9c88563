// Stand-in for AE2's IPart.
package appeng.api.parts;

import appeng.api.networking.IGridNode;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface IPart {
    IPartItem<?> getPartItem();

    void setPartHostInfo(Direction side, IPartHost host, BlockEntity blockEntity);

    void addToWorld();

    void removeFromWorld();

    @Nullable
    IGridNode getGridNode();

    void readFromNBT(CompoundTag data, HolderLookup.Provider registries);

    void writeToNBT(CompoundTag data, HolderLookup.Provider registries);

    default boolean onUseWithoutItem(Player player, Vec3 pos) {
        return false;
    }

    default void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
    }

    default void onNeighborChanged() {
    }

    IPartModel getStaticModels();
}
