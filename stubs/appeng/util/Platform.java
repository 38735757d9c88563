// Stand-in for AE2's Platform helpers.
package appeng.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class Platform {
    private Platform() {
    }

    public static boolean areBlockEntitiesTicking(ServerLevel level, BlockPos pos) {
        // Any loaded position counts here; AE2 asks whether its chunk ticks.
        return level != null && level.isLoaded(pos);
    }
}
