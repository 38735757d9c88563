// Stand-in for AE2's UpgradeInventories: card slots limited by Upgrades.
package appeng.api.upgrades;

import appeng.util.inv.AppEngInternalInventory;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class UpgradeInventories {
    private UpgradeInventories() {
    }

    public static IUpgradeInventory forMachine(ItemLike machine, int slots, Runnable changeListener) {
        return new Inventory(machine, slots, changeListener);
    }

    private static final class Inventory extends AppEngInternalInventory implements IUpgradeInventory {
        private final ItemLike machine;

        Inventory(ItemLike machine, int slots, Runnable onChange) {
            super(onChange, slots, 1);
            this.machine = machine;
        }

        @Override
        public ItemLike getUpgradableItem() {
            return machine;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return getInstalledUpgrades(stack.getItem()) < getMaxInstalled(stack.getItem());
        }

        @Override
        public int getInstalledUpgrades(ItemLike card) {
            int count = 0;
            for (int i = 0; i < size(); i++) if (getStackInSlot(i).is(card.asItem())) count += getStackInSlot(i).getCount();
            return count;
        }

        @Override
        public int getMaxInstalled(ItemLike card) {
            return Upgrades.getMaxInstallable(card, machine);
        }

        @Override
        public void readFromNBT(CompoundTag data, String subtag, HolderLookup.Provider registries) {
            var list = data.getList(subtag, 10);
            for (int i = 0; i < size(); i++) {
                setItemDirect(i, i < list.size() ? ItemStack.parseOptional(registries, list.getCompound(i)) : ItemStack.EMPTY);
            }
        }

        @Override
        public void writeToNBT(CompoundTag data, String subtag, HolderLookup.Provider registries) {
            var list = new ListTag();
            for (int i = 0; i < size(); i++) list.add(getStackInSlot(i).saveOptional(registries));
            data.put(subtag, list);
        }
    }
}
