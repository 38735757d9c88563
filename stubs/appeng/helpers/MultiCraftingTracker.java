// Stand-in for AE2's MultiCraftingTracker: one crafting calculation or link per slot.
package appeng.helpers;

import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageHelper;
import com.google.common.collect.ImmutableSet;
import java.util.concurrent.Future;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class MultiCraftingTracker {
    private final ICraftingRequester owner;
    private final Future<ICraftingPlan>[] jobs;
    private final ICraftingLink[] links;

    @SuppressWarnings("unchecked")
    public MultiCraftingTracker(ICraftingRequester owner, int size) {
        this.owner = owner;
        this.jobs = new Future[size];
        this.links = new ICraftingLink[size];
    }

    public boolean handleCrafting(int slot, AEKey what, long amount, Level level, ICraftingService cg, IActionSource src) {
        if (links[slot] != null && !links[slot].isDone() && !links[slot].isCanceled()) return false;
        links[slot] = null;
        if (jobs[slot] == null) {
            jobs[slot] = cg.beginCraftingCalculation(level, () -> src, what, amount, CalculationStrategy.CRAFT_LESS);
            return false;
        }
        if (!jobs[slot].isDone()) return false;
        try {
            var result = cg.submitJob(jobs[slot].get(), owner, null, false, src);
            links[slot] = result.successful() ? result.link() : null;
        } catch (Exception e) {
            links[slot] = null;
        }
        jobs[slot] = null;
        return links[slot] != null;
    }

    public ImmutableSet<ICraftingLink> getRequestedJobs() {
        var set = ImmutableSet.<ICraftingLink>builder();
        for (var link : links) if (link != null) set.add(link);
        return set.build();
    }

    public void jobStateChange(ICraftingLink link) {
        for (int i = 0; i < links.length; i++) if (links[i] == link) links[i] = null;
    }

    public void readFromNBT(CompoundTag data) {
        for (int i = 0; i < links.length; i++) {
            var tag = data.getCompound("links-" + i);
            links[i] = tag.isEmpty() ? null : StorageHelper.loadCraftingLink(tag, owner);
        }
    }

    public void writeToNBT(CompoundTag data) {
        for (int i = 0; i < links.length; i++) {
            if (links[i] != null) {
                var tag = new CompoundTag();
                links[i].writeToNBT(tag);
                data.put("links-" + i, tag);
            }
        }
    }
}
