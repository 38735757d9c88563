// Stand-in for AE2's ItemDefinition: a named AE2 item.
package appeng.core.definitions;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemDefinition<T extends Item> implements ItemLike, Supplier<T> {
    private final ResourceLocation id;
    private final T item;

    public ItemDefinition(ResourceLocation id, T item) {
        this.id = id;
        this.item = Registry.register(BuiltInRegistries.ITEM, id, item);
    }

    public ResourceLocation id() {
        return id;
    }

    @Override
    public T get() {
        return item;
    }

    @Override
    public Item asItem() {
        return item;
    }

    public ItemStack stack() {
        return new ItemStack(item);
    }

    public boolean is(ItemStack stack) {
        return stack.is(item);
    }
}
