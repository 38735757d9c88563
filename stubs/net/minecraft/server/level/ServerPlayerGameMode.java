// Stand-in for Minecraft's ServerPlayerGameMode: the game mode and the server side of breaking and using blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GameMasterBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        var a = player.getAbilities();
        a.instabuild = type == GameType.CREATIVE;
        a.invulnerable = a.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.mayBuild = !type.isBlockPlacingRestricted();
        return true;
    }

    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        Block block = state.getBlock();
        if (block instanceof GameMasterBlock && !player.canUseGameMasterBlocks()
                || player.blockActionRestricted(level, pos, gameModeForPlayer)) {
            return false;
        }
        // Drops depend only on not being creative: there is no correct-tool check, and the held
        // tool takes no wear from mining, though Minecraft's server applies both.
        boolean harvest = !isCreative();
        ItemStack tool = player.getMainHandItem().copy();
        boolean removed = state.onDestroyedByPlayer(level, pos, player, harvest, level.getFluidState(pos));
        if (removed) block.destroy(level, pos, state);
        if (removed && harvest) block.playerDestroy(level, player, pos, state, be, tool);
        return true;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        // Spectators always get PASS here; Minecraft first opens the block's menu, if it has one,
        // and then returns SUCCESS.
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        boolean skip = player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!skip) {
            ItemInteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (result.consumesAction()) return result.result();
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult used = state.useWithoutItem(level, player, hit);
                if (used.consumesAction()) return used;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }
}
