// Stand-in for AE2's IPartHost.
package appeng.api.parts;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

public interface IPartHost {
    @Nullable
    IPart getPart(@Nullable Direction side);

    BlockEntity getBlockEntity();

    default Level getLevel() {
        return getBlockEntity().getLevel();
    }

    void markForSave();

    void markForUpdate();
}
