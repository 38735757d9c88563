// Stand-in for AE2's ManagedGridNode: collects services until create() puts a node on the level.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ManagedGridNode implements IManagedGridNode {
    private final Object owner;
    private final IGridNodeListener<?> listener;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private boolean inWorld;
    private GridNode node;

    public <T> ManagedGridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void create(Level level, BlockPos pos) {
        if (node != null || !(level instanceof ServerLevel server)) return;
        node = inWorld && pos != null ? new InWorldGridNode(server, pos, owner, listener, services)
                : new GridNode(server, owner, listener, services);
        var candidates = new ArrayList<IGridNode>();
        if (pos != null) {
            if (level.getBlockEntity(pos) instanceof IInWorldGridNodeHost self) candidates.add(self.getGridNode(null));
            for (var side : Direction.values()) {
                if (level.getBlockEntity(pos.relative(side)) instanceof IInWorldGridNodeHost host) {
                    candidates.add(host.getGridNode(side.getOpposite()));
                }
            }
        }
        node.connect(candidates);
    }

    @Override
    public void destroy() {
        if (node != null) node.destroy();
        node = null;
    }

    /**
     * Both NBT methods are empty in this stub, so no node data is saved or restored, while AE2's
     * managed node keeps that data under its tag name.
     */
    @Override
    public void loadFromNBT(CompoundTag tag) {
    }

    @Override
    public void saveToNBT(CompoundTag tag) {
    }

    @Override
    public boolean isReady() {
        return node != null;
    }

    @Override
    public boolean isActive() {
        return node != null && node.isActive();
    }

    @Override
    public boolean isOnline() {
        return node != null && node.isOnline();
    }

    @Override
    public boolean isPowered() {
        return node != null && node.isPowered();
    }

    @Override
    public boolean hasGridBooted() {
        return node != null && node.hasGridBooted();
    }

    @Override
    public IGridNode getNode() {
        return node;
    }

    @Override
    public <T> IManagedGridNode addService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
        return this;
    }

    @Override
    public IManagedGridNode setInWorldNode(boolean accessible) {
        inWorld = accessible;
        return this;
    }

    /**
     * The tag name, idle power usage, visual representation and flags set below are all ignored
     * here, while in AE2 they set the data key, the power drawn from the grid, the item shown for
     * the node and its channel behaviour.
     */
    @Override
    public IManagedGridNode setTagName(String tagName) {
        return this;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        return this;
    }

    @Override
    public IManagedGridNode setVisualRepresentation(ItemStack visual) {
        return this;
    }

    @Override
    public IManagedGridNode setFlags(GridFlags... flags) {
        return this;
    }
}
