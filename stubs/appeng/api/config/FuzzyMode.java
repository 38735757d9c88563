// Stand-in for AE2's FuzzyMode: damage thresholds in percent.
package appeng.api.config;

public enum FuzzyMode {
    IGNORE_ALL(-1), PERCENT_99(99), PERCENT_75(75), PERCENT_50(50), PERCENT_25(25);

    public final int percentage;

    FuzzyMode(int percentage) {
        this.percentage = percentage;
    }
}
