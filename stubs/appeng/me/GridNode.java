// Stand-in for AE2's GridNode: owner, services, grid membership and power state.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;

public class GridNode implements IGridNode {
    private final ServerLevel level;
    private final Object owner;
    @SuppressWarnings("rawtypes")
    private final IGridNodeListener listener;
    private final Map<Class<?>, Object> services;
    private Grid grid;

    public GridNode(ServerLevel level, Object owner, IGridNodeListener<?> listener, Map<Class<?>, Object> services) {
        this.level = level;
        this.owner = owner;
        this.listener = listener;
        this.services = services;
    }

    @SuppressWarnings("unchecked")
    void setGrid(Grid grid) {
        if (this.grid == grid) return;
        if (this.grid != null) this.grid.remove(this);
        this.grid = grid;
        if (grid != null) {
            grid.add(this);
            listener.onGridChanged(owner, this);
            listener.onStateChanged(owner, this, IGridNodeListener.State.GRID_BOOT);
        }
    }

    /** Joins the grid of the first connected node found, merging any other grids it touches. */
    void connect(Iterable<IGridNode> neighbours) {
        for (var other : neighbours) {
            if (other instanceof GridNode node && node != this && node.grid != null) {
                if (grid == null) setGrid(node.grid);
                else grid.merge(node.grid);
            }
        }
        if (grid == null) setGrid(new Grid(this));
    }

    void destroy() {
        setGrid(null);
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }

    @Override
    public Object getOwner() {
        return owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        return (T) services.get(serviceClass);
    }

    Map<Class<?>, Object> services() {
        return services;
    }

    @Override
    public boolean isActive() {
        // Only power is checked here, while in AE2 a node must also have its channel requirement
        // met to count as active or online.
        return isPowered();
    }

    @Override
    public boolean isOnline() {
        return isPowered();
    }

    @Override
    public boolean isPowered() {
        return grid != null && grid.getEnergyService().isNetworkPowered();
    }

    @Override
    public boolean hasGridBooted() {
        // This is true as soon as the node is on any grid in this stub, while AE2 waits for the
        // grid's pathing to finish booting.
        return grid != null;
    }
}
