// Stand-in for Minecraft's Fluid: a fluid type with its default state and the block that holds it.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public class Fluid {
    private final Supplier<Block> block;
    private final FluidState defaultState = new FluidState(this);

    public Fluid(Supplier<Block> block) {
        this.block = block;
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    public Block legacyBlock() {
        return block.get();
    }

    public net.minecraft.world.item.Item getBucket() {
        return net.minecraft.world.item.Items.AIR;
    }

    public boolean isSame(Fluid other) {
        return this == other;
    }
}
