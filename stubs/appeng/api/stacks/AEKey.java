// Stand-in for AE2's AEKey: only the members this mod calls.
package appeng.api.stacks;

import appeng.api.config.FuzzyMode;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public abstract class AEKey {
    public abstract AEKeyType getType();

    public abstract Object getPrimaryKey();

    public abstract ResourceLocation getId();

    public abstract Component getDisplayName();

    public abstract CompoundTag toTag(HolderLookup.Provider registries);

    public abstract ItemStack wrapForDisplayOrFilter();

    /**
     * Returns the key unchanged, so nothing is ever stripped; in AE2 each key type drops its
     * secondary data, such as an item's components.
     */
    public final AEKey dropSecondary() {
        return this;
    }

    public int getFuzzySearchValue() {
        return 0;
    }

    public int getFuzzySearchMaxValue() {
        return 0;
    }

    public boolean fuzzyEquals(AEKey other, FuzzyMode mode) {
        if (other == null || other.getPrimaryKey() != getPrimaryKey()) return false;
        if (mode == FuzzyMode.IGNORE_ALL || getFuzzySearchMaxValue() <= 0) return true;
        if (mode == FuzzyMode.PERCENT_99) return (getFuzzySearchValue() == 0) == (other.getFuzzySearchValue() == 0);
        float p = mode.percentage / 100f, a = getFuzzySearchValue() / (float) getFuzzySearchMaxValue(),
                b = other.getFuzzySearchValue() / (float) other.getFuzzySearchMaxValue();
        return (a <= p) == (b <= p);
    }

    public final boolean matches(GenericStack stack) {
        return stack != null && equals(stack.what());
    }

    public final int getAmountPerUnit() {
        return getType().getAmountPerUnit();
    }

    public final int getAmountPerOperation() {
        return getType().getAmountPerOperation();
    }

    public final int getAmountPerByte() {
        return getType().getAmountPerByte();
    }

    public String formatAmount(long amount, AmountFormat format) {
        return getType().formatAmount(amount, format);
    }

    public final CompoundTag toTagGeneric(HolderLookup.Provider registries) {
        var tag = toTag(registries);
        tag.putString("#t", getType().getId().toString());
        return tag;
    }

    public static AEKey fromTagGeneric(HolderLookup.Provider registries, CompoundTag tag) {
        var type = AEKeyTypes.get(ResourceLocation.parse(tag.getString("#t")));
        return type == null ? null : type.loadKeyFromTag(registries, tag);
    }

    /**
     * Only the type id and the registry id are written, so readKey rebuilds an item key without
     * its components; AE2 sends the key's full data, components included.
     */
    public static void writeKey(RegistryFriendlyByteBuf buffer, AEKey key) {
        buffer.writeUtf(key.getType().getId().toString());
        buffer.writeUtf(key.getId().toString());
    }

    public static AEKey readKey(RegistryFriendlyByteBuf buffer) {
        var type = AEKeyTypes.get(ResourceLocation.parse(buffer.readUtf()));
        return type == null ? null : type.fromId(ResourceLocation.parse(buffer.readUtf()));
    }

    @Override
    public String toString() {
        return getId().toString();
    }
}
