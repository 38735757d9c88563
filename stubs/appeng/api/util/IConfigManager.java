// Stand-in for AE2's IConfigManager.
package appeng.api.util;

import appeng.api.config.Setting;
import net.minecraft.nbt.CompoundTag;

public interface IConfigManager {
    <T extends Enum<T>> T getSetting(Setting<T> setting);

    <T extends Enum<T>> void putSetting(Setting<T> setting, T value);

    boolean hasSetting(Setting<?> setting);

    void writeToNBT(CompoundTag tag);

    boolean readFromNBT(CompoundTag tag);
}
