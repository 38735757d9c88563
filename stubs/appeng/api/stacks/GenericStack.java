// Stand-in for AE2's GenericStack: only the members this mod calls.
package appeng.api.stacks;

import appeng.items.misc.WrappedGenericStack;
import java.util.Objects;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public record GenericStack(AEKey what, long amount) {
    public GenericStack {
        Objects.requireNonNull(what, "what");
    }

    public static long getStackSizeOrZero(GenericStack stack) {
        return stack == null ? 0 : stack.amount;
    }

    public static GenericStack fromItemStack(ItemStack stack) {
        var key = AEItemKey.of(stack);
        return key == null ? null : new GenericStack(key, stack.getCount());
    }

    /**
     * A null stack throws here when stack.what is read, unlike AE2, where writeTag returns an
     * empty tag that readTag maps back to null.
     */
    public static CompoundTag writeTag(HolderLookup.Provider registries, GenericStack stack) {
        var tag = stack.what.toTagGeneric(registries);
        tag.putLong("#", stack.amount);
        return tag;
    }

    public static GenericStack readTag(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) return null;
        var key = AEKey.fromTagGeneric(registries, tag);
        return key == null ? null : new GenericStack(key, tag.getLong("#"));
    }

    public static ItemStack wrapInItemStack(GenericStack stack) {
        return WrappedGenericStack.wrap(stack.what, stack.amount);
    }

    public static GenericStack unwrapItemStack(ItemStack stack) {
        return WrappedGenericStack.unwrap(stack);
    }

    public static boolean isWrapped(ItemStack stack) {
        return WrappedGenericStack.unwrap(stack) != null;
    }
}
