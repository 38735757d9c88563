// Stand-in for AE2's CraftingLink: the tie between a submitted job and its requester.
package appeng.crafting;

import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingRequester;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;

public class CraftingLink implements ICraftingLink {
    private final UUID craftingID;
    private final ICraftingRequester requester;
    private boolean canceled;
    private boolean done;
    private CraftingLinkNexus nexus;

    public CraftingLink(UUID craftingID, ICraftingRequester requester) {
        this.craftingID = craftingID;
        this.requester = requester;
    }

    public CraftingLink(CompoundTag data, ICraftingRequester requester) {
        this(data.getUUID("craftingID"), requester);
        canceled = data.getBoolean("canceled");
        done = data.getBoolean("done");
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public void cancel() {
        if (done) return;
        canceled = true;
        if (requester != null) requester.jobStateChange(this);
    }

    public void markDone() {
        if (canceled) return;
        done = true;
        if (requester != null) requester.jobStateChange(this);
    }

    @Override
    public boolean isStandalone() {
        return requester == null;
    }

    @Override
    public void writeToNBT(CompoundTag tag) {
        tag.putUUID("craftingID", craftingID);
        tag.putBoolean("canceled", canceled);
        tag.putBoolean("done", done);
    }

    @Override
    public UUID getCraftingID() {
        return craftingID;
    }

    public void setNexus(CraftingLinkNexus nexus) {
        this.nexus = nexus;
    }

    public ICraftingRequester getRequester() {
        return requester;
    }
}
