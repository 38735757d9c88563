// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags (strings, int arrays, compounds).
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.stream.IntStream;

/**
 * Handles only strings, int arrays and compound get and set, while Minecraft's NbtOps covers every
 * tag type.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createIntList(IntStream values) {
        return new IntArrayTag(values.toArray());
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        return input instanceof IntArrayTag array ? DataResult.success(IntStream.of(array.getAsIntArray()))
                : DataResult.error(() -> "Not an int array: " + input);
    }

    @Override
    public Tag emptyMap() {
        return new CompoundTag();
    }

    @Override
    public Tag set(Tag map, String key, Tag value) {
        var copy = ((CompoundTag) map).copy();
        copy.put(key, value);
        return copy;
    }

    @Override
    public DataResult<Tag> get(Tag map, String key) {
        Tag value = map instanceof CompoundTag compound ? compound.get(key) : null;
        return value != null ? DataResult.success(value) : DataResult.error(() -> "No key " + key + " in " + map);
    }
}
