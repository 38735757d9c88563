// Stand-in for Minecraft's BuiltInRegistries: the registries filled by the RegisterEvents, in the game's registration order.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    public static final Registry<Fluid> FLUID = Registry.forKey(Registries.FLUID);
    public static final Registry<Block> BLOCK = Registry.forKey(Registries.BLOCK);
    public static final Registry<Item> ITEM = Registry.forKey(Registries.ITEM);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = Registry.forKey(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = Registry.forKey(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = Registry.forKey(Registries.CREATIVE_MODE_TAB);
    /** Every registry above, in the order the host fires their RegisterEvents. */
    public static final List<Registry<?>> REGISTRY = List.of(FLUID, BLOCK, ITEM, BLOCK_ENTITY_TYPE, MENU, CREATIVE_MODE_TAB);

    private BuiltInRegistries() {
    }
}
