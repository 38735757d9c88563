// Stand-in for AE2's GenericInternalInventory.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import org.jetbrains.annotations.Nullable;

public interface GenericInternalInventory {
    int size();

    @Nullable
    GenericStack getStack(int slot);

    @Nullable
    AEKey getKey(int slot);

    long getAmount(int slot);

    long getMaxAmount(AEKey key);

    long getCapacity(AEKeyType space);

    boolean canInsert();

    boolean canExtract();

    void setStack(int slot, @Nullable GenericStack stack);

    boolean isSupportedType(AEKeyType type);

    default boolean isSupportedType(AEKey what) {
        return isSupportedType(what.getType());
    }

    boolean isAllowedIn(int slot, AEKey what);

    long insert(int slot, AEKey what, long amount, Actionable mode);

    long extract(int slot, AEKey what, long amount, Actionable mode);

    void beginBatch();

    void endBatch();

    void onChange();
}
