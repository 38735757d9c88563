// Stand-in for Minecraft's SavedData with NeoForge's two-argument Factory: level data saved when dirty.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** The file's contents: the data under "data", as Minecraft writes it. */
    public CompoundTag save(HolderLookup.Provider registries) {
        var file = new CompoundTag();
        file.put("data", save(new CompoundTag(), registries));
        setDirty(false);
        return file;
    }

    public record Factory<T extends SavedData>(Supplier<T> constructor,
            BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }
}
