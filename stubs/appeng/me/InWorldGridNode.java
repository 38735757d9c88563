// Stand-in for AE2's InWorldGridNode: a grid node with a block position.
package appeng.me;

import appeng.api.networking.IGridNodeListener;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class InWorldGridNode extends GridNode {
    private final BlockPos location;

    public InWorldGridNode(ServerLevel level, BlockPos location, Object owner, IGridNodeListener<?> listener,
            Map<Class<?>, Object> services) {
        super(level, owner, listener, services);
        this.location = location;
    }

    /**
     * Only the position is held here, while AE2's in-world node also finds and connects to
     * adjacent nodes itself.
     */
    public BlockPos getLocation() {
        return location;
    }
}
