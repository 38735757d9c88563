// Stand-in for AE2's TickRates: min/max tick intervals per device.
package appeng.core.settings;

public enum TickRates {
    Interface(5, 120), ImportBus(5, 40), ExportBus(5, 60);

    private final int min, max;

    TickRates(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
