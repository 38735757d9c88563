// Stand-in for AE2's AEKeyType: only the members this mod calls.
package appeng.api.stacks;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class AEKeyType {
    private final ResourceLocation id;
    private final Class<? extends AEKey> keyClass;
    private final Component description;

    protected AEKeyType(ResourceLocation id, Class<? extends AEKey> keyClass, Component description) {
        this.id = id;
        this.keyClass = keyClass;
        this.description = description;
    }

    public static AEKeyType items() {
        return AEItemKey.TYPE;
    }

    public static AEKeyType fluids() {
        return AEFluidKey.TYPE;
    }

    public final ResourceLocation getId() {
        return id;
    }

    public final Class<? extends AEKey> getKeyClass() {
        return keyClass;
    }

    public final boolean contains(AEKey key) {
        return keyClass.isInstance(key);
    }

    public Component getDescription() {
        return description;
    }

    public int getAmountPerUnit() {
        return 1;
    }

    public int getAmountPerOperation() {
        return 1;
    }

    public int getAmountPerByte() {
        return 8;
    }

    /**
     * Ignores the format and prints the plain number; AE2 shortens large amounts for the slot
     * formats.
     */
    public String formatAmount(long amount, AmountFormat format) {
        return Long.toString(amount);
    }

    public abstract AEKey loadKeyFromTag(HolderLookup.Provider registries, CompoundTag tag);

    abstract AEKey fromId(ResourceLocation id);

    @Override
    public String toString() {
        return id.toString();
    }
}
