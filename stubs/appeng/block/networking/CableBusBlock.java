// Stand-in for AE2's CableBusBlock: hands clicks and neighbour updates to the parts of its block entity.
package appeng.block.networking;

import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.networking.CableBusBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import java.util.List;

public class CableBusBlock extends AEBaseEntityBlock<CableBusBlockEntity> {
    public CableBusBlock() {
        super(metalProps().noOcclusion().noLootTable());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        var be = getBlockEntity(level, pos);
        // This stub picks the part on the clicked face, while AE2 picks the part from the hit
        // position inside the block.
        var part = be == null ? null : be.getPart(hit.getDirection());
        return part != null && part.onUseWithoutItem(player, hit.getLocation()) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
        var be = getBlockEntity(level, pos);
        if (be != null) be.onNeighborChanged();
    }
}
