/*
 * A block whose state holds one FACING direction, defaulting to north and set at placement from
 * the clicked face, and whose block entity's menu opens when a player uses it with an empty hand.
 * The menu is opened only on the server, while both sides return the same sided success result.
 */
package com.valdedex.devices.interfaceblock;

import appeng.block.AEBaseEntityBlock;
import appeng.menu.locator.MenuLocators;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The enhanced interface block. Its facing is the block orientation that the automation faces and
 * the face buttons rotate by.
 */
public final class EnhancedInterfaceBlock extends AEBaseEntityBlock<EnhancedInterfaceBlockEntity> {
    public EnhancedInterfaceBlock() {
        super(metalProps());
        // NORTH is the facing before placement sets one; FACING has to be declared in
        // createBlockStateDefinition, or setting it here and in getStateForPlacement would fail.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.FACING, net.minecraft.core.Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.FACING);
    }

    /**
     * For example, placing the block against the top face of the block below gives FACING = UP.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces away from the face that was clicked.
        return defaultBlockState().setValue(BlockStateProperties.FACING, context.getClickedFace());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        var be = getBlockEntity(level, pos);
        // With no enhanced interface block entity at pos, PASS leaves the interaction to other
        // handlers.
        if (be == null) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            be.openMenu(player, MenuLocators.forBlockEntity(be));
        }
        // On the client this reports success without opening anything; the server side opens the
        // menu and its result marks the use as consumed.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
