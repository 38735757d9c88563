// Stand-in for Minecraft's Items: the vanilla items a small test world needs, registered under minecraft ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = block("air", Blocks.AIR);
    public static final Item STONE = block("stone", Blocks.STONE);
    /**
     * Minecraft's torch item also places wall torches on block sides.
     */
    public static final Item TORCH = block("torch", Blocks.TORCH);
    /**
     * A plain Item, so using it on a block does nothing; Minecraft's flint and steel lights fire.
     */
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new Item(new Item.Properties().durability(64)));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));

    private Items() {
    }

    private static Item block(String id, Block block) {
        return register(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        return Registry.register(Registry.forKey(Registries.ITEM), ResourceLocation.withDefaultNamespace(id), item);
    }
}
