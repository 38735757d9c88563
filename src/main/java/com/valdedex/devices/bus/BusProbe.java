/*
 * Paces an import or export bus's ticks with its own intervals from TransferSettings: a probe
 * interval while idle and a work interval after something moved, each chosen by the input flag.
 * tickingRequest skips the bus until the stored due tick, exposing the ticks left through
 * nextInterval, then runs the bus and picks the next interval from whether it worked. delivered
 * lets other code record a move made outside the bus tick, and canDeliverCrafted spaces such moves
 * by the output work interval.
 */
package com.valdedex.devices.bus;

import appeng.api.config.RedstoneMode;
import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.parts.automation.IOBusPart;

import com.valdedex.devices.TransferSettings;
import com.valdedex.devices.TransferTicker;

final class BusProbe implements TransferTicker {
    private final IOBusPart bus;
    private final boolean input;

    TransferSettings settings = TransferSettings.DEFAULT;
    boolean working;
    private long due;
    private long lastMove = Long.MIN_VALUE;
    private int next;

    BusProbe(IOBusPart bus, boolean input) {
        this.bus = bus;
        this.input = input;
    }

    private int interval() {
        if (input) {
            return working ? settings.inputWork() : settings.inputProbe();
        }
        return working ? settings.outputWork() : settings.outputProbe();
    }

    /**
     * Always stores and saves the new settings, but only a change to an interval resets the
     * schedule and alerts the node so the new timing applies at once.
     */
    void changed(TransferSettings value) {
        var previous = settings;
        settings = value;
        bus.getHost().markForSave();
        if (previous.inputProbe() == value.inputProbe() && previous.inputWork() == value.inputWork()
                && previous.outputProbe() == value.outputProbe() && previous.outputWork() == value.outputWork()) {
            return;
        }

        working = false;
        due = 0;
        next = 0;
        bus.getMainNode().ifPresent((grid, node) -> grid.getTickManager().alertDevice(node));
    }

    @Override
    public int nextInterval() {
        return next > 0 ? next : interval();
    }

    public TickingRequest getTickingRequest(IGridNode node) {
        // Rate bounds run from 1 to Integer.MAX_VALUE, and the bus's own sleeping state is kept.
        return new TickingRequest(1, Integer.MAX_VALUE, bus.getTickingRequest(node).isSleeping(), interval());
    }

    boolean canDeliverCrafted(long now) {
        // With outputWork 5 and lastMove 100, this returns false at tick 104 and true at 105.
        return lastMove == Long.MIN_VALUE || now - lastMove >= settings.outputWork();
    }

    void delivered(long now) {
        lastMove = now;
        working = true;
        due = now + interval();
    }

    public TickRateModulation tickingRequest(IGridNode node, int elapsed) {
        long now = node.getLevel().getGameTime();
        // In SIGNAL_PULSE mode the bus tick runs on every call, whatever the schedule says.
        if (now < due && bus.getRSMode() != RedstoneMode.SIGNAL_PULSE) {
            next = (int) (due - now);
            return TickRateModulation.SAME;
        }

        var result = bus.tickingRequest(node, elapsed);
        // A tick counts as work if the bus asked to go faster or if delivered() stamped this same
        // tick.
        working = result == TickRateModulation.FASTER || lastMove == now;
        if (working) {
            lastMove = now;
        }
        next = interval();
        due = now + next;
        // Modulations other than SLEEP become SAME, since the interval set here decides the pace.
        return result == TickRateModulation.SLEEP ? result : TickRateModulation.SAME;
    }
}
