// Stand-in for AE2's ICraftingLink.
package appeng.api.networking.crafting;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public interface ICraftingLink {
    boolean isCanceled();

    boolean isDone();

    void cancel();

    boolean isStandalone();

    void writeToNBT(CompoundTag tag);

    UUID getCraftingID();
}
