// Stand-in for AE2's ConfigInventory: a GenericStackInv used for config or storage, with a menu wrapper.
package appeng.util;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.storage.AEKeySlotFilter;
import appeng.helpers.externalstorage.GenericStackInv;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public class ConfigInventory extends GenericStackInv {
    private final boolean allowOverstacking;

    protected ConfigInventory(Set<AEKeyType> supportedKeys, @Nullable AEKeySlotFilter slotFilter, Mode mode, int size,
            @Nullable Runnable listener, boolean allowOverstacking) {
        super(supportedKeys, listener, mode, size);
        this.allowOverstacking = allowOverstacking;
        setFilter(slotFilter);
    }

    public static ConfigInventory storage(int size, @Nullable Runnable listener) {
        return new ConfigInventory(appeng.api.stacks.AEKeyTypes.getAll(), null, Mode.STORAGE, size, listener, false);
    }

    public static ConfigInventory configStacks(int size, @Nullable Runnable listener) {
        return new ConfigInventory(appeng.api.stacks.AEKeyTypes.getAll(), null, Mode.CONFIG_STACKS, size, listener, false);
    }

    public static ConfigInventory configTypes(int size, @Nullable Runnable listener) {
        return new ConfigInventory(appeng.api.stacks.AEKeyTypes.getAll(), null, Mode.CONFIG_TYPES, size, listener, false);
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public long getMaxAmount(AEKey key) {
        return allowOverstacking ? getCapacity(key.getType()) : super.getMaxAmount(key);
    }

    public ConfigMenuInventory createMenuWrapper() {
        return new ConfigMenuInventory(this);
    }
}
