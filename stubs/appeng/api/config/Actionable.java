// Stand-in for AE2's Actionable.
package appeng.api.config;

public enum Actionable {
    MODULATE, SIMULATE;

    public static Actionable ofSimulate(boolean simulate) {
        return simulate ? SIMULATE : MODULATE;
    }

    public boolean isSimulate() {
        return this == SIMULATE;
    }
}
