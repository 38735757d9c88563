// Stand-in for Minecraft's Fluids.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    /**
     * There are only three fluids here, while Minecraft also registers flowing water and flowing
     * lava.
     */
    public static final Fluid EMPTY = new Fluid(() -> Blocks.AIR);
    public static final Fluid WATER = new Fluid(() -> Blocks.WATER);
    public static final Fluid LAVA = new Fluid(() -> Blocks.LAVA);

    static {
        for (var entry : java.util.Map.of("empty", EMPTY, "water", WATER, "lava", LAVA).entrySet()) {
            net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.FLUID,
                    net.minecraft.resources.ResourceLocation.withDefaultNamespace(entry.getKey()), entry.getValue());
        }
    }

    private Fluids() {
    }
}
