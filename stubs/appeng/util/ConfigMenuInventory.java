// Stand-in for AE2's ConfigMenuInventory: the item view of a ConfigInventory used by menu slots.
package appeng.util;

import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.externalstorage.GenericStackInv;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ConfigMenuInventory implements InternalInventory {
    private final ConfigInventory inv;

    public ConfigMenuInventory(ConfigInventory inv) {
        this.inv = inv;
    }

    public ConfigInventory getDelegate() {
        return inv;
    }

    @Override
    public int size() {
        return inv.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        var stack = inv.getStack(slot);
        if (stack == null) return ItemStack.EMPTY;
        if (stack.what() instanceof AEItemKey item && inv.getMode() == GenericStackInv.Mode.STORAGE) {
            return item.toStack((int) Math.min(Integer.MAX_VALUE, stack.amount()));
        }
        return GenericStack.wrapInItemStack(stack);
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        inv.setStack(slot, stack.isEmpty() ? null : convertToSuitableStack(stack));
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        var converted = convertToSuitableStack(stack);
        return converted != null && inv.isAllowedIn(slot, converted.what());
    }

    @Nullable
    public GenericStack convertToSuitableStack(ItemStack stack) {
        if (stack.isEmpty()) return null;
        var unwrapped = GenericStack.unwrapItemStack(stack);
        if (unwrapped != null) return unwrapped;
        var key = AEItemKey.of(stack);
        return key == null ? null : new GenericStack(key, inv.getMode() == GenericStackInv.Mode.CONFIG_TYPES ? 0 : stack.getCount());
    }
}
