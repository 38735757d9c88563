// Stand-in for AE2's AEBasePart: a part on one side of a part host, with its own grid node.
package appeng.parts;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.util.SettingsFrom;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

public abstract class AEBasePart implements IPart, IActionHost {
    private static final IGridNodeListener<AEBasePart> LISTENER = new IGridNodeListener<>() {
        @Override
        public void onSaveChanges(AEBasePart owner, IGridNode node) {
            owner.getHost().markForSave();
        }

        @Override
        public void onStateChanged(AEBasePart owner, IGridNode node, State state) {
            owner.onMainNodeStateChanged(state);
        }
    };

    private final IPartItem<?> partItem;
    private final IManagedGridNode mainNode;
    private IPartHost host;
    private BlockEntity blockEntity;
    private Direction side;

    public AEBasePart(IPartItem<?> partItem) {
        this.partItem = partItem;
        this.mainNode = GridHelper.createManagedNode(this, LISTENER);
    }

    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
    }

    public final IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public IGridNode getGridNode() {
        return mainNode.getNode();
    }

    @Override
    public IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    public net.minecraft.network.chat.Component getName() {
        return partItem.asItem().getDescription();
    }

    @Override
    public IPartItem<?> getPartItem() {
        return partItem;
    }

    @Override
    public void setPartHostInfo(Direction side, IPartHost host, BlockEntity blockEntity) {
        this.side = side;
        this.host = host;
        this.blockEntity = blockEntity;
    }

    @Override
    public void addToWorld() {
        mainNode.create(getLevel(), blockEntity.getBlockPos());
    }

    @Override
    public void removeFromWorld() {
        mainNode.destroy();
    }

    public IPartHost getHost() {
        return host;
    }

    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public Level getLevel() {
        return blockEntity.getLevel();
    }

    public Direction getSide() {
        return side;
    }

    public boolean isClientSide() {
        return getLevel() == null || getLevel().isClientSide();
    }

    public boolean isPowered() {
        return mainNode.isPowered();
    }

    public boolean isActive() {
        return mainNode.isActive();
    }

    /**
     * Empty in this stub, so none of the base part's own state is read back; AE2's base part loads
     * its main grid node data here.
     */
    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
    }

    /**
     * Empty in this stub, so the main grid node data is not saved; AE2's base part writes it here.
     */
    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
    }

    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) {
    }

    public void importSettings(SettingsFrom mode, DataComponentMap input, @Nullable Player player) {
    }
}
