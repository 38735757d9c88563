// Stand-in for AE2's IManagedGridNode.
package appeng.api.networking;

import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public interface IManagedGridNode {
    void destroy();

    void create(Level level, @Nullable BlockPos blockPos);

    void loadFromNBT(CompoundTag tag);

    void saveToNBT(CompoundTag tag);

    boolean isReady();

    boolean isActive();

    boolean isOnline();

    boolean isPowered();

    boolean hasGridBooted();

    @Nullable
    IGridNode getNode();

    @Nullable
    default IGrid getGrid() {
        var node = getNode();
        return node == null ? null : node.getGrid();
    }

    default boolean ifPresent(BiConsumer<IGrid, IGridNode> action) {
        var node = getNode();
        if (node == null || node.getGrid() == null) return false;
        action.accept(node.getGrid(), node);
        return true;
    }

    <T> IManagedGridNode addService(Class<T> serviceClass, T service);

    IManagedGridNode setInWorldNode(boolean accessible);

    IManagedGridNode setTagName(String tagName);

    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setVisualRepresentation(@Nullable ItemStack visual);

    IManagedGridNode setFlags(GridFlags... flags);
}
