// Stand-in for AE2's Grid: a set of nodes with storage, energy, tick and crafting services.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridService;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.ticking.ITickManager;
import appeng.me.service.CraftingService;
import appeng.me.service.EnergyService;
import appeng.me.service.StorageService;
import appeng.me.service.TickManagerService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class Grid implements IGrid {
    static final List<Grid> GRIDS = Collections.synchronizedList(new ArrayList<>());

    static {
        // AE2 ticks its grids at the end of each server level tick.
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, event -> {
            for (var grid : all()) {
                if (grid.pivot != null && grid.pivot.getLevel() == event.getLevel()) grid.tick(event.getLevel().getGameTime());
            }
        });
    }

    final Set<GridNode> nodes = new LinkedHashSet<>();
    private final Map<Class<?>, IGridService> services = new HashMap<>();
    private final TickManagerService tickManager = new TickManagerService();
    private GridNode pivot;

    Grid(GridNode pivot) {
        this.pivot = pivot;
        services.put(ITickManager.class, tickManager);
        services.put(IStorageService.class, new StorageService());
        services.put(IEnergyService.class, new EnergyService());
        GRIDS.add(this);
    }

    public static List<Grid> all() {
        return List.copyOf(GRIDS);
    }

    public <C extends IGridService> void setService(Class<C> type, C service) {
        services.put(type, service);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <C extends IGridService> C getService(Class<C> serviceClass) {
        if (serviceClass == ICraftingService.class && !services.containsKey(serviceClass)) {
            services.put(serviceClass, new CraftingService(this));
        }
        // Any service other than those put into the map gives null in this stub, unlike AE2, whose
        // grids are built with every registered grid service, such as pathing and spatial.
        return (C) services.get(serviceClass);
    }

    @Override
    public Iterable<IGridNode> getNodes() {
        return List.copyOf(nodes);
    }

    @Override
    public IGridNode getPivot() {
        return pivot;
    }

    @Override
    public int size() {
        return nodes.size();
    }

    @Override
    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    void add(GridNode node) {
        nodes.add(node);
        tickManager.addNode(node);
    }

    void remove(GridNode node) {
        if (services.get(ICraftingService.class) instanceof CraftingService crafting) crafting.removeNode(node);
        nodes.remove(node);
        tickManager.removeNode(node);
        if (pivot == node) pivot = nodes.isEmpty() ? null : nodes.iterator().next();
        if (nodes.isEmpty()) GRIDS.remove(this);
    }

    /** Moves every node of other into this grid, with its stored contents. */
    void merge(Grid other) {
        if (other == this) return;
        ((StorageService) getStorageService()).absorb((StorageService) other.getStorageService());
        for (var node : List.copyOf(other.nodes)) {
            other.remove(node);
            node.setGrid(this);
        }
    }

    public void tick(long gameTime) {
        tickManager.tick(gameTime);
        if (services.get(ICraftingService.class) instanceof CraftingService crafting) crafting.onServerEndTick();
    }
}
