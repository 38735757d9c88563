// Stand-in for AE2's Settings: the setting keys this mod reads.
package appeng.api.config;

public final class Settings {
    public static final Setting<RedstoneMode> REDSTONE_CONTROLLED = new Setting<>("redstone_controlled", RedstoneMode.values());
    public static final Setting<FuzzyMode> FUZZY_MODE = new Setting<>("fuzzy_mode", FuzzyMode.values());
    public static final Setting<YesNo> CRAFT_ONLY = new Setting<>("craft_only", YesNo.YES, YesNo.NO);
    public static final Setting<SchedulingMode> SCHEDULING_MODE = new Setting<>("scheduling_mode", SchedulingMode.values());
    public static final Setting<YesNo> BLOCKING_MODE = new Setting<>("blocking_mode", YesNo.YES, YesNo.NO);

    private Settings() {
    }
}
