// Stand-in for AE2's BlockOrientation: a facing plus spin that maps block-local sides to world sides.
package appeng.api.orientation;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class BlockOrientation {
    public static final BlockOrientation NORTH_UP = new BlockOrientation(Direction.NORTH, 0);

    private final Direction facing;
    private final int spin;
    private final Direction[] map = new Direction[6];

    private BlockOrientation(Direction facing, int spin) {
        this.facing = facing;
        this.spin = spin;
        int[] f = step(facing), up = step(facing == Direction.UP || facing == Direction.DOWN
                ? (facing == Direction.UP ? Direction.SOUTH : Direction.NORTH) : Direction.UP);
        for (int i = 0; i < spin; i++) up = cross(up, f);
        int[] right = cross(f, up);
        for (var d : Direction.values()) {
            int a = d.getStepX(), b = d.getStepY(), c = -d.getStepZ();
            map[d.ordinal()] = of(a * right[0] + b * up[0] + c * f[0], a * right[1] + b * up[1] + c * f[1],
                    a * right[2] + b * up[2] + c * f[2]);
        }
    }

    public static BlockOrientation get(Direction facing, int spin) {
        return new BlockOrientation(facing, spin & 3);
    }

    /**
     * Only the FACING property is read and the spin is always 0, so states without FACING fall
     * back to NORTH_UP; AE2 resolves the orientation through the block's orientation strategy,
     * which also covers horizontal facing and spin.
     */
    public static BlockOrientation get(BlockState state) {
        return state.hasProperty(BlockStateProperties.FACING) ? get(state.getValue(BlockStateProperties.FACING)) : NORTH_UP;
    }

    public static BlockOrientation get(BlockEntity be) {
        return get(be.getBlockState());
    }

    public static BlockOrientation get(Direction facing) {
        return get(facing, 0);
    }

    public Direction getSide(Direction worldSide) {
        for (var d : Direction.values()) if (map[d.ordinal()] == worldSide) return d;
        return worldSide;
    }

    public Direction rotate(Direction localSide) {
        return map[localSide.ordinal()];
    }

    public Direction getSide(RelativeSide side) {
        return rotate(side.getUnrotatedSide());
    }

    public Direction getFacing() {
        return facing;
    }

    public int getSpin() {
        return spin;
    }

    private static int[] step(Direction d) {
        return new int[] { d.getStepX(), d.getStepY(), d.getStepZ() };
    }

    private static int[] cross(int[] a, int[] b) {
        return new int[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
    }

    private static Direction of(int x, int y, int z) {
        for (var d : Direction.values()) if (d.getStepX() == x && d.getStepY() == y && d.getStepZ() == z) return d;
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockOrientation other && other.facing == facing && other.spin == spin;
    }

    @Override
    public int hashCode() {
        return facing.hashCode() * 4 + spin;
    }
}
