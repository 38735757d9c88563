// Stand-in for Minecraft's GlobalPos: a dimension and a block position, with its codec {dimension, pos:[I;x,y,z]}.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    public static final Codec<GlobalPos> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, GlobalPos input) {
            T map = ops.set(ops.emptyMap(), "dimension", ops.createString(input.dimension.location().toString()));
            return DataResult.success(ops.set(map, "pos",
                    ops.createIntList(java.util.stream.IntStream.of(input.pos.getX(), input.pos.getY(), input.pos.getZ()))));
        }

        @Override
        public <T> DataResult<GlobalPos> parse(DynamicOps<T> ops, T input) {
            return ops.get(input, "dimension").flatMap(ops::getStringValue).flatMap(dimension ->
                    ops.get(input, "pos").flatMap(ops::getIntStream).flatMap(stream -> {
                        int[] xyz = stream.toArray();
                        if (xyz.length != 3) return DataResult.error(() -> "Position needs 3 coordinates");
                        return DataResult.success(GlobalPos.of(ResourceKey.create(Registries.DIMENSION,
                                ResourceLocation.parse(dimension)), new BlockPos(xyz[0], xyz[1], xyz[2])));
                    }));
        }
    };

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }
}
