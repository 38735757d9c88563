/*
 * Defines a multi-block giant TNT whose controller block keeps POWERED and PRIMED in its block
 * state and its size, owner and fuse in a GiantTntBlockEntity. Placing and removing it installs or
 * tears down the surrounding GiantTntPartBlock structure on the server. An unprimed bomb opens a
 * GiantTntMenu on right click so a player can set its size. It is ignited either with flint and
 * steel or by a rising redstone edge seen through its parts. Both routes go through prime, which
 * needs a configured bomb, an online acting player who passes GiantTntBlast.mayBreak, and a live
 * block entity before the fuse is lit.
 */
package com.valdedex.tnt;

import com.mojang.serialization.MapCodec;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

final class GiantTntBlock extends BaseEntityBlock {
    private static final MapCodec<GiantTntBlock> CODEC = simpleCodec(GiantTntBlock::new);
    private static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * Read directly by GiantTntBlockEntity.isPrimed and written back by its tick, so the block
     * state is the single source of the primed flag.
     */
    static final BooleanProperty PRIMED = BooleanProperty.create("primed");

    GiantTntBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(POWERED, false).setValue(PRIMED, false));
    }

    @Override
    protected MapCodec<GiantTntBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED, PRIMED);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // While primed, ENTITYBLOCK_ANIMATED stops the static block model from drawing, leaving
        // the look to a block entity renderer.
        return state.getValue(PRIMED) ? RenderShape.ENTITYBLOCK_ANIMATED : RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GiantTntBlockEntity(pos, state);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Returning null cancels placement whenever the surrounding part positions are rejected.
        return GiantTntPartBlock.canPlace(context) ? super.getStateForPlacement(context) : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide) {
            GiantTntPartBlock.install(level, pos, true);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        super.onRemove(state, level, pos, next, moving);
        // A same-block replacement is only a property change, such as POWERED or PRIMED flipping
        // through setBlock; tearing down parts then would break a live structure.
        if (!state.is(next.getBlock()) && !level.isClientSide) {
            GiantTntPartBlock.remove(level, pos);
        }
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker exists only while primed; because PRIMED is a state property, each setBlock
        // that flips it makes the game ask again. Clients only draw fuse particles and the server
        // counts the fuse.
        return state.getValue(PRIMED)
                ? createTickerHelper(type, GiantTnt.BLOCK_ENTITY.get(), level.isClientSide
                ? GiantTntBlockEntity::animateFuse
                : GiantTntBlockEntity::tick)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        // The menu opens only on the server and only for an unprimed bomb.
        if (!state.getValue(PRIMED) && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof GiantTntBlockEntity bomb) {
            // The size is packed once when the menu opens and stays fixed for that menu;
            // clickMenuButton compares incoming buttons against it.
            int size = GiantTntMenu.packSize(bomb.sizeX(), bomb.sizeY(), bomb.sizeZ());
            boolean preview = bomb.isPreviewing(player.getUUID());
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (id, inventory, opener) -> new GiantTntMenu(id, pos, bomb, size, preview),
                    GiantTnt.TITLE), (RegistryFriendlyByteBuf buf) -> {
                // The write order of position, packed size and preview flag must match the order
                // in which the client reads this buffer.
                buf.writeBlockPos(pos);
                buf.writeVarInt(size);
                buf.writeBoolean(preview);
            });
        }
        // Success is reported even when no menu opened, so the click is consumed either way.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (!stack.is(Items.FLINT_AND_STEEL)) {
            // An empty main hand with flint and steel in the off hand skips the default
            // interaction, so useWithoutItem does not open the menu and the off-hand flint gets
            // its turn to ignite.
            return hand == InteractionHand.MAIN_HAND && stack.isEmpty()
                    && player.getOffhandItem().is(Items.FLINT_AND_STEEL)
                    ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                    : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel server
                && prime(server, pos, state, serverPlayer)) {
            // The tool is damaged and the stat counted only when prime actually lit the fuse.
            stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            player.awardStat(Stats.ITEM_USED.get(Items.FLINT_AND_STEEL));
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // A freshly placed block that already has a signal waits one tick; tick then installs the
        // parts and checks power.
        if (!state.is(oldState.getBlock()) && !level.isClientSide && level.hasNeighborSignal(pos)) {
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Also reached from the tick that GiantTntBlockEntity.onLoad schedules, which reinstalls
        // the parts after a chunk load.
        GiantTntPartBlock.install(level, pos, false);
        updatePower(state, level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos fromPos, boolean isMoving) {
        if (level instanceof ServerLevel server) {
            updatePower(state, server, pos);
        }
    }

    /**
     * Reacts only to edges. For example, when POWERED is false and the parts now see a signal, the
     * state becomes POWERED true and prime runs once; a steady signal changes nothing, and a
     * falling edge only clears POWERED.
     */
    static void updatePower(BlockState state, ServerLevel level, BlockPos pos) {
        if (state.getValue(PRIMED) || !(level.getBlockEntity(pos) instanceof GiantTntBlockEntity)) {
            return;
        }
        boolean powered = GiantTntPartBlock.hasSignal(level, pos);
        if (powered != state.getValue(POWERED)) {
            BlockState updated = state.setValue(POWERED, powered);
            // These flags leave out neighbour notification, so flipping POWERED does not call
            // neighborChanged on nearby blocks.
            level.setBlock(pos, updated, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            if (powered) {
                // With no igniter, prime lets the configurator act as the player.
                prime(level, pos, updated, null);
            }
        }
    }

    /**
     * Returns true only when the fuse was lit, which lets useItemOn decide whether to wear down
     * the flint and steel.
     */
    private static boolean prime(ServerLevel level, BlockPos pos, BlockState state, @Nullable ServerPlayer igniter) {
        if (state.getValue(PRIMED)
                || !(level.getBlockEntity(pos) instanceof GiantTntBlockEntity bomb)) {
            return false;
        }
        UUID configurator = bomb.configurator();
        if (configurator == null) {
            if (igniter != null) {
                igniter.displayClientMessage(GiantTnt.CONFIGURE_FIRST, true);
            } else {
                for (ServerPlayer player : level.players()) {
                    // Redstone ignition has no clicking player, so every player within 16 blocks
                    // of the block centre is told to configure first.
                    if (pos.closerToCenterThan(player.position(), 16.0)) {
                        player.displayClientMessage(GiantTnt.CONFIGURE_FIRST, true);
                    }
                }
            }
            return false;
        }
        // The acting player is the igniter when there is one, otherwise the configurator, who must
        // be online.
        ServerPlayer actor = level.getServer().getPlayerList()
                .getPlayer(igniter != null ? igniter.getUUID() : configurator);
        // Fails when the looked-up player is not the same instance as the igniter, when
        // GiantTntBlast.mayBreak refuses, or when the block entity has gone.
        if (actor == null || igniter != null && actor != igniter
                || !GiantTntBlast.mayBreak(level, pos, state, actor) || bomb.isRemoved()) {
            return false;
        }
        // The fuse and actor are set before PRIMED turns on, so the first server tick does not see
        // fuse below zero and unprime the bomb.
        bomb.lightFuse(actor.getUUID());
        level.setBlock(pos, state.setValue(PRIMED, true), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        level.playSound(null, pos, SoundEvents.TNT_PRIMED, SoundSource.BLOCKS, 1.0F, 1.0F);
        return true;
    }
}
