// Stand-in for AE2's WrappedGenericStack: an item carrying a generic stack in its custom data.
package appeng.items.misc;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class WrappedGenericStack extends Item {
    private static final String KEY = "ae2:wrapped";

    public WrappedGenericStack(Properties properties) {
        super(properties);
    }

    public static ItemStack wrap(AEKey what, long amount) {
        var stack = new ItemStack(AEItems.WRAPPED_GENERIC_STACK);
        var tag = new CompoundTag();
        tag.put(KEY, GenericStack.writeTag(null, new GenericStack(what, amount)));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static GenericStack unwrap(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof WrappedGenericStack)) return null;
        var data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : GenericStack.readTag(null, data.copyTag().getCompound(KEY));
    }
}
