// Stand-in for AE2's AEFluidKey: a fluid (components are not modelled).
package appeng.api.stacks;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

public final class AEFluidKey extends AEKey {
    public static final int AMOUNT_BUCKET = 1000;
    public static final int AMOUNT_BLOCK = 1000;

    /**
     * This type does not override getAmountPerByte, so fluids get the item default of 8 per byte;
     * AE2 stores fluids at 8 buckets per byte.
     */
    static final AEKeyType TYPE = new AEKeyType(ResourceLocation.fromNamespaceAndPath("ae2", "f"), AEFluidKey.class,
            Component.literal("Fluids")) {
        @Override
        public int getAmountPerUnit() {
            return AMOUNT_BUCKET;
        }

        @Override
        public int getAmountPerOperation() {
            return 125;
        }

        @Override
        public AEKey loadKeyFromTag(HolderLookup.Provider registries, CompoundTag tag) {
            return fromId(ResourceLocation.parse(tag.getString("id")));
        }

        @Override
        AEKey fromId(ResourceLocation id) {
            return AEFluidKey.of(BuiltInRegistries.FLUID.get(id));
        }
    };

    private final Fluid fluid;

    private AEFluidKey(Fluid fluid) {
        this.fluid = fluid;
    }

    public static AEFluidKey of(Fluid fluid) {
        return fluid == null || fluid == Fluids.EMPTY ? null : new AEFluidKey(fluid);
    }

    public static AEFluidKey of(FluidStack stack) {
        return stack == null || stack.isEmpty() ? null : of(stack.getFluid());
    }

    public static boolean is(AEKey key) {
        return key instanceof AEFluidKey;
    }

    public boolean matches(FluidStack stack) {
        return stack != null && !stack.isEmpty() && stack.getFluid() == fluid;
    }

    public boolean isEqual(FluidStack stack) {
        return matches(stack);
    }

    public FluidStack toStack(int amount) {
        return new FluidStack(fluid, amount);
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    @Override
    public Object getPrimaryKey() {
        return fluid;
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.FLUID.getKey(fluid);
    }

    /**
     * Shows the registry id as literal text; AE2 shows the fluid's translated name.
     */
    @Override
    public Component getDisplayName() {
        return Component.literal(getId().toString());
    }

    @Override
    public CompoundTag toTag(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        tag.putString("id", getId().toString());
        return tag;
    }

    @Override
    public ItemStack wrapForDisplayOrFilter() {
        return GenericStack.wrapInItemStack(new GenericStack(this, 0));
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof AEFluidKey other && other.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return fluid.hashCode();
    }
}
