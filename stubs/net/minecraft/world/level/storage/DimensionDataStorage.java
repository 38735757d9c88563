// Stand-in for Minecraft's DimensionDataStorage: named SavedData of a level, saved into and loaded from a data folder (a map of file name to contents).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Map<String, CompoundTag> dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        var data = cache.get(name);
        // There is no data fixing here, while Minecraft upgrades the file's tag to the current
        // data version before deserializing it.
        if (data == null && dataFolder.get(name + ".dat") instanceof CompoundTag file) {
            data = factory.deserializer().apply(file.getCompound("data").copy(), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) dataFolder.put(name + ".dat", data.save(registries));
        });
    }
}
