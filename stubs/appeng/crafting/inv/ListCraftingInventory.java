// Stand-in for AE2's ListCraftingInventory: a crafting CPU's stock as a KeyCounter, saved as generic stacks.
package appeng.crafting.inv;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class ListCraftingInventory implements ICraftingInventory {
    public final KeyCounter list = new KeyCounter();

    @Override
    public void insert(AEKey what, long amount, Actionable mode) {
        if (mode == Actionable.MODULATE) list.add(what, amount);
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode) {
        long taken = Math.min(amount, list.get(what));
        if (mode == Actionable.MODULATE && taken > 0 && list.get(what) == taken) list.remove(what);
        else if (mode == Actionable.MODULATE && taken > 0) list.remove(what, taken);
        return taken;
    }

    /**
     * Only the exact key is returned in this stub; AE2 returns every stored key fuzzy-equal to the
     * input.
     */
    @Override
    public Collection<AEKey> findFuzzyTemplates(AEKey input) {
        return list.get(input) > 0 ? List.of(input) : List.of();
    }

    public ListTag writeInventory(HolderLookup.Provider registries) {
        var tag = new ListTag();
        for (var entry : list) tag.add(GenericStack.writeTag(registries, new GenericStack(entry.getKey(), entry.getLongValue())));
        return tag;
    }

    public void readInventory(HolderLookup.Provider registries, ListTag tag) {
        list.clear();
        for (int i = 0; i < tag.size(); i++) {
            var stack = GenericStack.readTag(registries, tag.getCompound(i));
            if (stack != null) list.add(stack.what(), stack.amount());
        }
    }
}
