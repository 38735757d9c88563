// Stand-in for AE2's CpuSelectionMode setting values.
package appeng.api.config;

public enum CpuSelectionMode {
    ANY, PLAYER_ONLY, MACHINE_ONLY
}
