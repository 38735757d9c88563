// Stand-in for Minecraft's Blocks: the vanilla blocks a small test world needs, registered under minecraft ids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollission().noLootTable()));
    public static final Block WHITE_CONCRETE = register("white_concrete", new Block(Properties.of().strength(1.8F)));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1.0F, 3600000.0F).noLootTable()));
    /**
     * With no loot file it drops itself here on any break; in the game it drops itself only to
     * shears, else maybe seeds.
     */
    public static final Block SHORT_GRASS = register("short_grass", new Block(Properties.of().replaceable().noCollission().instabreak()));
    public static final Block WATER = register("water", fluid(() -> Fluids.WATER.defaultFluidState()));
    public static final Block LAVA = register("lava", fluid(() -> Fluids.LAVA.defaultFluidState()));
    /** Pops off, dropping itself, when the block below it is gone. */
    public static final Block TORCH = register("torch", new Block(Properties.of().noCollission().instabreak()) {
        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            // Any collision shape below holds it; the game needs a top face that supports its
            // centre and removes it by shape updates, not neighbour-changed.
            return !level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty();
        }

        @Override
        protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
            if (!state.canSurvive(level, pos)) level.destroyBlock(pos, true);
        }
    });
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().strength(5.0F, 6.0F)
            .isRedstoneConductor((s, l, p) -> false)) {
        @Override
        protected boolean isSignalSource(BlockState state) {
            return true;
        }

        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
            return 15;
        }
    });

    private Blocks() {
    }

    private static Block fluid(java.util.function.Supplier<FluidState> fluid) {
        return new Block(Properties.of().replaceable().noCollission().strength(100.0F).noLootTable()) {
            @Override
            protected FluidState getFluidState(BlockState state) {
                return fluid.get();
            }
        };
    }

    private static Block register(String id, Block block) {
        return Registry.register(Registry.forKey(Registries.BLOCK), ResourceLocation.withDefaultNamespace(id), block);
    }
}
