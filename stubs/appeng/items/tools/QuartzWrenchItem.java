// Stand-in for AE2's QuartzWrenchItem: sneak-using it on an AE2 block dismantles the block into its item.
package appeng.items.tools;

import appeng.block.AEBaseEntityBlock;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class QuartzWrenchItem extends Item {
    public QuartzWrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        var player = context.getPlayer();
        var state = context.getLevel().getBlockState(context.getClickedPos());
        // A plain use without sneaking passes in this stub, while the AE2 wrench also rotates
        // blocks that support rotation.
        if (player == null || !player.isShiftKeyDown() || !(state.getBlock() instanceof AEBaseEntityBlock<?> block)) {
            return InteractionResult.PASS;
        }
        if (context.getLevel() instanceof ServerLevel level) {
            block.disassembleWithWrench(level, context.getClickedPos(), state, player, context.getItemInHand());
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
    }
}
