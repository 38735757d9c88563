// Stand-in for AE2's AEItemKey: an item with its components, compared like ItemStack.isSameItemSameComponents.
package appeng.api.stacks;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class AEItemKey extends AEKey {
    static final AEKeyType TYPE = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "i"), AEItemKey.class,
            Component.literal("Items")) {
        @Override
        public int getAmountPerOperation() {
            return 1;
        }

        @Override
        public AEKey loadKeyFromTag(HolderLookup.Provider registries, CompoundTag tag) {
            return AEItemKey.of(ItemStack.parseOptional(registries, tag));
        }

        @Override
        AEKey fromId(ResourceLocation id) {
            return AEItemKey.of(BuiltInRegistries.ITEM.get(id));
        }
    };

    private final ItemStack stack;
    private final int hash;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
        this.hash = ItemStack.hashItemAndComponents(stack);
    }

    public static AEItemKey of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public static AEItemKey of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public static boolean is(AEKey key) {
        return key instanceof AEItemKey;
    }

    public boolean matches(ItemStack other) {
        return other != null && !other.isEmpty() && ItemStack.isSameItemSameComponents(stack, other);
    }

    public boolean is(ItemLike item) {
        return stack.getItem() == item.asItem();
    }

    public <T> T get(net.minecraft.core.component.DataComponentType<T> type) {
        return stack.get(type);
    }

    public Item getItem() {
        return stack.getItem();
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return count <= 0 ? ItemStack.EMPTY : stack.copyWithCount(count);
    }

    public ItemStack getReadOnlyStack() {
        return stack;
    }

    public int getMaxStackSize() {
        return stack.getMaxStackSize();
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public Object getPrimaryKey() {
        return stack.getItem();
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Override
    public Component getDisplayName() {
        return stack.getHoverName();
    }

    @Override
    public CompoundTag toTag(HolderLookup.Provider registries) {
        return (CompoundTag) stack.save(registries);
    }

    @Override
    public ItemStack wrapForDisplayOrFilter() {
        return toStack();
    }

    @Override
    public int getFuzzySearchValue() {
        return stack.getDamageValue();
    }

    @Override
    public int getFuzzySearchMaxValue() {
        return stack.getMaxDamage();
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof AEItemKey other && hash == other.hash
                && ItemStack.isSameItemSameComponents(stack, other.stack);
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
