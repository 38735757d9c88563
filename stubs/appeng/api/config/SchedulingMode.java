// Stand-in for AE2's SchedulingMode setting values.
package appeng.api.config;

public enum SchedulingMode {
    DEFAULT, ROUNDROBIN, RANDOM
}
