/*
 * Fills the non-center cells of a 3 by 3 by 2 footprint around a giant TNT core block. Each cell
 * stores its offset from the center in PART, so the core can be found from any part. Static
 * helpers check placement, install, remove and poll redstone for the whole footprint. The block's
 * overrides forward interaction, breaking and neighbor changes to the core at the center, and
 * parts are invisible, use the core's name and pick item, and ignore explosions.
 */
package com.valdedex.tnt;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Inert eighteen-cell model owned by one center coordinate.
 */
public final class GiantTntPartBlock extends Block {

    /**
     * Cell index from 0 to 17: nine per layer, then three per z row, then x; the center cell is 4.
     */
    private static final IntegerProperty PART = IntegerProperty.create("part", 0, 17);

    GiantTntPartBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PART);
    }

    /**
     * Maps a cell to its index: center offset (1, 1, -1) gives 1*9 + 0*3 + 2 = 11.
     */
    private static int index(BlockPos center, BlockPos pos) {
        return (pos.getY() - center.getY()) * 9 + (pos.getZ() - center.getZ() + 1) * 3
                + pos.getX() - center.getX() + 1;
    }

    /**
     * Inverts index: part 11 gives offset (1 - 2, -1, 1 - 0) = (-1, -1, 1), which leads back to
     * the center.
     */
    public static BlockPos center(BlockState state, BlockPos pos) {
        int part = state.getValue(PART);
        return pos.offset(1 - part % 3, -part / 9, 1 - (part / 3) % 3);
    }

    /**
     * The center's layer and the one above it, one cell each way in x and z, center included.
     */
    private static Iterable<BlockPos> footprint(BlockPos center) {
        return BlockPos.betweenClosed(center.offset(-1, 0, -1), center.offset(1, 1, 1));
    }

    /** Every non-center cell must be in the world, replaceable, dry, permitted to the player and unobstructed. */
    static boolean canPlace(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos center = context.getClickedPos();
        Player player = context.getPlayer();
        CollisionContext collisions = player == null ? CollisionContext.empty() : CollisionContext.of(player);
        for (BlockPos pos : footprint(center)) {
            // The center is the core's own placement target and is not checked here.
            if (pos.equals(center)) continue;
            BlockState state = level.getBlockState(pos);
            // isUnobstructed is tested with the part state that would go there, so entities in the
            // way block placement.
            if (level.isOutsideBuildHeight(pos)
                    || !level.getWorldBorder().isWithinBounds(pos)
                    || !state.canBeReplaced()
                    || !state.getFluidState().isEmpty()
                    || (player != null && (!level.mayInteract(player, pos)
                        || !player.mayUseItemAt(pos, context.getClickedFace(), context.getItemInHand())))
                    || !level.isUnobstructed(partState(center, pos), pos, collisions)) {
                return false;
            }
        }
        return true;
    }

    private static BlockState partState(BlockPos center, BlockPos pos) {
        return GiantTnt.PART.get().defaultBlockState().setValue(PART, index(center, pos));
    }

    /**
     * Writes part states over the footprint. When placing, dry replaceable cells may also be
     * overwritten, otherwise only cells that are air are filled; cells outside build height or the
     * world border are skipped.
     */
    static void install(Level level, BlockPos center, boolean placing) {
        for (BlockPos pos : footprint(center)) {
            if (pos.equals(center) || level.isOutsideBuildHeight(pos) || !level.getWorldBorder().isWithinBounds(pos)) continue;
            BlockState existing = level.getBlockState(pos);
            if (!existing.isAir() && (!placing || !existing.canBeReplaced() || !existing.getFluidState().isEmpty())) continue;
            // Only air or, on a fresh placement, a dry replaceable cell is overwritten.
            level.setBlock(pos.immutable(), partState(center, pos), Block.UPDATE_ALL);
        }
    }

    /**
     * Removes only cells still holding this center's exact part state, so other blocks in the
     * footprint survive; identity comparison works because block states are shared instances.
     */
    static void remove(Level level, BlockPos center) {
        for (BlockPos pos : footprint(center)) {
            if (pos.equals(center)) continue;
            BlockState state = level.getBlockState(pos);
            if (state == partState(center, pos)) {
                level.removeBlock(pos.immutable(), false);
            }
        }
    }

    /**
     * True if the center, or any cell holding its matching part, receives a redstone signal.
     */
    static boolean hasSignal(Level level, BlockPos center) {
        for (BlockPos pos : footprint(center)) {
            if (!pos.equals(center)
                    && level.getBlockState(pos) != partState(center, pos)) {
                continue;
            }
            if (level.hasNeighborSignal(pos)) return true;
        }
        return false;
    }

    /**
     * A neighbor update on a part makes the core recompute its power, on the server and only while
     * the core exists.
     */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        if (level instanceof ServerLevel server) {
            BlockPos center = center(state, pos);
            BlockState core = level.getBlockState(center);
            if (core.is(GiantTnt.BLOCK.get())) GiantTntBlock.updatePower(core, server, center);
        }
    }

    /**
     * A part replaced by anything other than a part schedules a tick on the core, one tick later.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        super.onRemove(state, level, pos, newState, moving);
        if (level instanceof ServerLevel server && !newState.is(this)) {
            BlockPos center = center(state, pos);
            if (server.getBlockState(center).is(GiantTnt.BLOCK.get())) {
                server.scheduleTick(center, GiantTnt.BLOCK.get(), 1);
            }
        }
    }

    /**
     * Edge cells are cut to half width, so together the parts form a box two blocks wide: with dx
     * = -1 the cell spans 0.5 to 1, with dx = 1 it spans 0 to 0.5.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int part = state.getValue(PART);
        int dx = part % 3 - 1;
        int dz = (part / 3) % 3 - 1;
        return Shapes.box(Math.max(0, -0.5 - dx), 0, Math.max(0, -0.5 - dz),
                Math.min(1, 1.5 - dx), 1, Math.min(1, 1.5 - dz));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * Parts share the core's name, and picking one gives the giant TNT item.
     */
    @Override
    public String getDescriptionId() {
        return GiantTnt.BLOCK.get().getDescriptionId();
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return new ItemStack(GiantTnt.ITEM.get());
    }

    /**
     * Clicks are replayed on the core with the hit moved to the center; PASS or FAIL is returned
     * when the core is gone or the player may not interact there.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockPos center = center(state, pos);
        BlockState core = level.getBlockState(center);
        if (!core.is(GiantTnt.BLOCK.get()) || !level.mayInteract(player, center)) return InteractionResult.PASS;
        return core.useWithoutItem(level, player, hit.withPosition(center));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        BlockPos center = center(state, pos);
        BlockState core = level.getBlockState(center);
        if (!core.is(GiantTnt.BLOCK.get()) || !level.mayInteract(player, center)) return ItemInteractionResult.FAIL;
        return core.useItemOn(stack, level, player, hand, hit.withPosition(center));
    }

    /**
     * On the server, breaking a part breaks the core at the center, after GiantTntBlast.mayBreak
     * allows it for server players. An orphaned part with no core goes through the default path
     * with harvesting off, and false is returned.
     */
    @Override
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player,
            boolean tryHarvest, FluidState fluid) {
        if (level.isClientSide) return super.onDestroyedByPlayer(state, level, pos, player, tryHarvest, fluid);
        BlockPos center = center(state, pos);
        BlockState core = level.getBlockState(center);
        if (!core.is(GiantTnt.BLOCK.get())) {
            super.onDestroyedByPlayer(state, level, pos, player, false, fluid);
            return false;
        }
        if (player instanceof ServerPlayer serverPlayer
                && !GiantTntBlast.mayBreak(serverPlayer.serverLevel(), center, core, serverPlayer)) {
            return false;
        }
        return core.onDestroyedByPlayer(level, center, player, tryHarvest, core.getFluidState());
    }

    /**
     * Drops and stats are handled by the core block at the center, given its default state and no
     * block entity.
     */
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state,
            @Nullable BlockEntity blockEntity, ItemStack tool) {
        GiantTntBlock block = GiantTnt.BLOCK.get();
        block.playerDestroy(level, player, center(state, pos), block.defaultBlockState(), null, tool);
    }

    @Override
    protected void onExplosionHit(BlockState state, Level level, BlockPos pos, Explosion explosion,
            BiConsumer<ItemStack, BlockPos> drops) {
        // Parts are neither destroyed nor dropped by explosions.
    }
}
