// Stand-in for AE2's TickManagerService: ticks due devices and adjusts their rate by the returned modulation.
package appeng.me.service;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.ITickManager;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.me.service.helpers.TickTracker;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TickManagerService implements ITickManager {
    private final Map<IGridNode, TickTracker> trackers = new LinkedHashMap<>();
    private long currentTick = Long.MIN_VALUE;

    public void addNode(IGridNode node) {
        var gt = node.getService(IGridTickable.class);
        if (gt != null) {
            long now = currentTick == Long.MIN_VALUE ? node.getLevel().getGameTime() : currentTick;
            trackers.put(node, new TickTracker(gt.getTickingRequest(node), node, gt, now));
        }
    }

    public void removeNode(IGridNode node) {
        trackers.remove(node);
    }

    public TickTracker getTracker(IGridNode node) {
        return trackers.get(node);
    }

    public void tick(long gameTime) {
        currentTick = gameTime;
        for (var tt : List.copyOf(trackers.values())) {
            if (tt.isSleeping() || gameTime < tt.getNextTick() || !trackers.containsValue(tt)) continue;
            int elapsed = (int) (gameTime - tt.getLastTick());
            tt.setLastTick(gameTime);
            var rate = tt.getGridTickable().tickingRequest(tt.getNode(), elapsed);
            var req = tt.getRequest();
            int step = Math.max(1, (req.maxTickRate() - req.minTickRate()) / 10);
            switch (rate) {
                case SLEEP -> tt.setSleeping(true);
                case IDLE -> tt.setCurrentRate(req.maxTickRate());
                case URGENT -> tt.setCurrentRate(req.minTickRate());
                case FASTER -> tt.setCurrentRate(tt.getCurrentRate() - step);
                case SLOWER -> tt.setCurrentRate(tt.getCurrentRate() + step);
                case SAME -> tt.setCurrentRate(tt.getCurrentRate());
            }
        }
    }

    @Override
    public boolean alertDevice(IGridNode node) {
        var tt = trackers.get(node);
        if (tt == null) return false;
        tt.setSleeping(false);
        long now = currentTick == Long.MIN_VALUE ? node.getLevel().getGameTime() : currentTick;
        tt.setLastTick(now - tt.getCurrentRate());
        return true;
    }

    @Override
    public boolean sleepDevice(IGridNode node) {
        var tt = trackers.get(node);
        if (tt != null) tt.setSleeping(true);
        return tt != null;
    }

    @Override
    public boolean wakeDevice(IGridNode node) {
        var tt = trackers.get(node);
        if (tt != null) tt.setSleeping(false);
        return tt != null;
    }
}
