// Stand-in for AE2's MenuLocators: block entity and part locators.
package appeng.menu.locator;

import appeng.api.parts.IPartHost;
import appeng.parts.AEBasePart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

public final class MenuLocators {
    private MenuLocators() {
    }

    public static MenuHostLocator forBlockEntity(BlockEntity be) {
        return new At(be.getBlockPos(), null);
    }

    /**
     * A part whose side is null is found here as its block entity, while AE2 asks the part host
     * for that part.
     */
    public static MenuHostLocator forPart(AEBasePart part) {
        return new At(part.getBlockEntity().getBlockPos(), part.getSide());
    }

    public record At(BlockPos pos, @Nullable Direction side) implements MenuHostLocator {
        @Override
        public <T> T locate(Player player, Class<T> hostInterface) {
            Object host = player.level().getBlockEntity(pos);
            if (side != null) host = host instanceof IPartHost parts ? parts.getPart(side) : null;
            return hostInterface.isInstance(host) ? hostInterface.cast(host) : null;
        }
    }
}
