// Stand-in for AE2's GenericStackInv: slots of generic stacks, also an MEStorage over all slots.
package appeng.helpers.externalstorage;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.AEKeySlotFilter;
import appeng.api.storage.MEStorage;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class GenericStackInv implements MEStorage, GenericInternalInventory {
    protected final GenericStack[] stacks;
    private final Set<AEKeyType> supportedKeyTypes;
    private final Map<AEKeyType, Long> capacities = new HashMap<>();
    @Nullable
    private final Runnable listener;
    @Nullable
    private AEKeySlotFilter filter;
    protected final Mode mode;
    private Component description = Component.empty();
    private int batch;
    private boolean changedInBatch;

    public enum Mode {
        CONFIG_TYPES, CONFIG_STACKS, STORAGE
    }

    public GenericStackInv(@Nullable Runnable listener, int size) {
        this(AEKeyTypes.getAll(), listener, Mode.STORAGE, size);
    }

    public GenericStackInv(Set<AEKeyType> supportedKeyTypes, @Nullable Runnable listener, Mode mode, int size) {
        this.supportedKeyTypes = supportedKeyTypes;
        this.stacks = new GenericStack[size];
        this.listener = listener;
        this.mode = mode;
    }

    protected void setFilter(@Nullable AEKeySlotFilter filter) {
        this.filter = filter;
    }

    public void setDescription(Component description) {
        this.description = description;
    }

    @Override
    public Component getDescription() {
        return description;
    }

    public boolean isEmpty() {
        for (var stack : stacks) if (stack != null) return false;
        return true;
    }

    @Override
    public int size() {
        return stacks.length;
    }

    @Override
    public @Nullable GenericStack getStack(int slot) {
        return stacks[slot];
    }

    @Override
    public @Nullable AEKey getKey(int slot) {
        return stacks[slot] == null ? null : stacks[slot].what();
    }

    @Override
    public long getAmount(int slot) {
        return GenericStack.getStackSizeOrZero(stacks[slot]);
    }

    @Override
    public void setStack(int slot, @Nullable GenericStack stack) {
        if (!Objects.equals(stacks[slot], stack)) {
            stacks[slot] = stack;
            onChange();
        }
    }

    @Override
    public boolean isSupportedType(AEKeyType type) {
        return supportedKeyTypes.contains(type);
    }

    @Override
    public boolean isAllowedIn(int slot, AEKey what) {
        return isSupportedType(what) && (filter == null || filter.isAllowed(slot, what));
    }

    @Override
    public long getMaxAmount(AEKey key) {
        return key instanceof AEItemKey item ? Math.min(item.getMaxStackSize(), getCapacity(key.getType()))
                : getCapacity(key.getType());
    }

    @Override
    public long getCapacity(AEKeyType space) {
        return capacities.getOrDefault(space, space.getAmountPerUnit() * 64L);
    }

    public void setCapacity(AEKeyType space, long capacity) {
        capacities.put(space, capacity);
    }

    @Override
    public boolean canInsert() {
        return true;
    }

    @Override
    public boolean canExtract() {
        return true;
    }

    @Override
    public long insert(int slot, AEKey what, long amount, Actionable mode) {
        if (amount <= 0 || !isAllowedIn(slot, what)) return 0;
        var current = getKey(slot);
        if (current != null && !current.equals(what)) return 0;
        long have = getAmount(slot), added = Math.max(0, Math.min(amount, getMaxAmount(what) - have));
        if (added > 0 && mode == Actionable.MODULATE) {
            stacks[slot] = new GenericStack(what, have + added);
            onChange();
        }
        return added;
    }

    @Override
    public long extract(int slot, AEKey what, long amount, Actionable mode) {
        var stack = stacks[slot];
        if (stack == null || !stack.what().equals(what) || amount <= 0) return 0;
        long taken = Math.min(amount, stack.amount());
        if (mode == Actionable.MODULATE) {
            stacks[slot] = taken >= stack.amount() ? null : new GenericStack(what, stack.amount() - taken);
            onChange();
        }
        return taken;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long done = 0;
        for (int slot = 0; slot < stacks.length && done < amount; slot++) done += insert(slot, what, amount - done, mode);
        return done;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        long done = 0;
        for (int slot = 0; slot < stacks.length && done < amount; slot++) done += extract(slot, what, amount - done, mode);
        return done;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        for (var stack : stacks) if (stack != null) out.add(stack.what(), stack.amount());
    }

    @Override
    public void beginBatch() {
        batch++;
    }

    @Override
    public void endBatch() {
        if (--batch == 0 && changedInBatch) {
            changedInBatch = false;
            onChange();
        }
    }

    @Override
    public void onChange() {
        if (batch > 0) changedInBatch = true;
        else if (listener != null) listener.run();
    }

    public void clear() {
        beginBatch();
        try {
            for (int i = 0; i < stacks.length; i++) setStack(i, null);
        } finally {
            endBatch();
        }
    }

    public ListTag writeToTag(HolderLookup.Provider registries) {
        var list = new ListTag();
        for (var stack : stacks) list.add(stack == null ? new CompoundTag() : GenericStack.writeTag(registries, stack));
        return list;
    }

    public void readFromTag(ListTag tag, HolderLookup.Provider registries) {
        beginBatch();
        try {
            for (int i = 0; i < stacks.length; i++) {
                setStack(i, i < tag.size() ? GenericStack.readTag(registries, tag.getCompound(i)) : null);
            }
        } finally {
            endBatch();
        }
    }

    public void writeToChildTag(CompoundTag tag, String name, HolderLookup.Provider registries) {
        if (isEmpty()) tag.remove(name);
        else tag.put(name, writeToTag(registries));
    }

    public void readFromChildTag(CompoundTag tag, String name, HolderLookup.Provider registries) {
        if (tag.contains(name)) readFromTag(tag.getList(name, 10), registries);
        else clear();
    }
}
