// Stand-in for AE2's ConfigManager: registered settings with their values, saved by name.
package appeng.util;

import appeng.api.config.Setting;
import appeng.api.util.IConfigManager;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;

public final class ConfigManager implements IConfigManager {
    private final Map<Setting<?>, Enum<?>> settings = new LinkedHashMap<>();
    private final Runnable listener;

    public ConfigManager(Runnable listener) {
        this.listener = listener;
    }

    public <T extends Enum<T>> void registerSetting(Setting<T> setting, T defaultValue) {
        settings.put(setting, defaultValue);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Enum<T>> T getSetting(Setting<T> setting) {
        var value = settings.get(setting);
        if (value == null) throw new IllegalArgumentException("Setting " + setting.name() + " is not registered");
        return (T) value;
    }

    @Override
    public <T extends Enum<T>> void putSetting(Setting<T> setting, T value) {
        getSetting(setting);
        settings.put(setting, value);
        if (listener != null) listener.run();
    }

    @Override
    public boolean hasSetting(Setting<?> setting) {
        return settings.containsKey(setting);
    }

    @Override
    public void writeToNBT(CompoundTag tag) {
        settings.forEach((setting, value) -> tag.putString(setting.name(), value.name()));
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean readFromNBT(CompoundTag tag) {
        boolean any = false;
        for (var setting : settings.keySet()) {
            if (tag.contains(setting.name())) {
                // A stored name that is no constant of the enum throws here, where AE2 skips it
                // and keeps the value; reads here also skip the change listener.
                settings.put(setting, Enum.valueOf((Class) setting.enumClass(), tag.getString(setting.name())));
                any = true;
            }
        }
        return any;
    }
}
