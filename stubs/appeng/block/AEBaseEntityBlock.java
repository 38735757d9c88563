// Stand-in for AE2's AEBaseEntityBlock: creates its block entity, imports settings on placement, drops contents on removal and is dismantled by the wrench.
package appeng.block;

import appeng.blockentity.AEBaseBlockEntity;
import appeng.util.SettingsFrom;
import java.util.ArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public abstract class AEBaseEntityBlock<T extends AEBaseBlockEntity> extends AEBaseBlock implements EntityBlock {
    private Class<T> blockEntityClass;
    private BlockEntityType<T> blockEntityType;

    protected AEBaseEntityBlock(Properties props) {
        super(props);
    }

    /**
     * The two tickers are ignored in this stub, so its block entities never tick; AE2's block
     * keeps them and returns them from getTicker.
     */
    public void setBlockEntity(Class<T> blockEntityClass, BlockEntityType<T> blockEntityType,
            @Nullable BlockEntityTicker<T> clientTicker, @Nullable BlockEntityTicker<T> serverTicker) {
        this.blockEntityClass = blockEntityClass;
        this.blockEntityType = blockEntityType;
    }

    @Nullable
    public T getBlockEntity(Level level, BlockPos pos) {
        var be = level.getBlockEntity(pos);
        return blockEntityClass != null && blockEntityClass.isInstance(be) ? blockEntityClass.cast(be) : null;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType.create(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        var be = getBlockEntity(level, pos);
        if (be != null) be.importSettings(SettingsFrom.DISMANTLE_ITEM, stack.getComponents(), placer instanceof Player p ? p : null);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        var be = getBlockEntity(level, pos);
        if (be != null && next.getBlock() != this) {
            var drops = new ArrayList<ItemStack>();
            be.addAdditionalDrops(level, pos, drops);
            drops.forEach(stack -> popResource(level, pos, stack));
        }
        super.onRemove(state, level, pos, next, moving);
    }

    /** Packs the block entity's settings into its item, clears the contents and removes the block. */
    public void disassembleWithWrench(ServerLevel level, BlockPos pos, BlockState state, Player player, ItemStack wrench) {
        var be = getBlockEntity(level, pos);
        for (var drop : getDrops(state, level, pos, be, player, wrench)) {
            drop = drop.copy();
            if (be != null && drop.is(asItem())) {
                var builder = DataComponentMap.builder();
                be.exportSettings(SettingsFrom.DISMANTLE_ITEM, builder, player);
                drop.applyComponents(builder.build());
            }
            popResource(level, pos, drop);
        }
        if (be != null) be.clearContent();
        level.removeBlock(pos, false);
    }
}
