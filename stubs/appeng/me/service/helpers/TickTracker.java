// Stand-in for AE2's TickTracker: one ticking device's rate, due time and sleep state.
package appeng.me.service.helpers;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickingRequest;

public class TickTracker {
    private final IGridTickable gt;
    private final IGridNode node;
    private final TickingRequest request;
    private int currentRate;
    private long lastTick;
    private boolean sleeping;

    public TickTracker(TickingRequest request, IGridNode node, IGridTickable gt, long currentTick) {
        this.request = request;
        this.node = node;
        this.gt = gt;
        this.lastTick = currentTick;
        this.sleeping = request.isSleeping();
        setCurrentRate(request.initialTickRate());
    }

    public void setCurrentRate(int currentRate) {
        this.currentRate = Math.max(request.minTickRate(), Math.min(request.maxTickRate(), currentRate));
    }

    public int getCurrentRate() {
        return currentRate;
    }

    public long getNextTick() {
        return lastTick + currentRate;
    }

    public long getLastTick() {
        return lastTick;
    }

    public void setLastTick(long lastTick) {
        this.lastTick = lastTick;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public IGridTickable getGridTickable() {
        return gt;
    }

    public IGridNode getNode() {
        return node;
    }

    public TickingRequest getRequest() {
        return request;
    }
}
