// Stand-in for AE2's RelativeSide: block-local sides.
package appeng.api.orientation;

import net.minecraft.core.Direction;

public enum RelativeSide {
    FRONT(Direction.NORTH), BACK(Direction.SOUTH), TOP(Direction.UP), BOTTOM(Direction.DOWN), LEFT(Direction.WEST),
    RIGHT(Direction.EAST);

    private final Direction unrotatedSide;

    RelativeSide(Direction unrotatedSide) {
        this.unrotatedSide = unrotatedSide;
    }

    public Direction getUnrotatedSide() {
        return unrotatedSide;
    }
}
