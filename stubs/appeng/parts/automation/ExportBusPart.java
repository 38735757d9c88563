// Stand-in for AE2's ExportBusPart: scheduling, export strategy and crafting requests.
package appeng.parts.automation;

import appeng.api.behaviors.StackExportStrategy;
import appeng.api.config.Actionable;
import appeng.api.config.SchedulingMode;
import appeng.api.config.Settings;
import appeng.api.config.YesNo;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.core.settings.TickRates;
import appeng.helpers.MultiCraftingTracker;
import com.google.common.collect.ImmutableSet;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public abstract class ExportBusPart extends IOBusPart implements ICraftingRequester {
    private final MultiCraftingTracker craftingTracker = new MultiCraftingTracker(this, 9);
    private StackExportStrategy exportStrategy;
    private int nextSlot;

    public ExportBusPart(IPartItem<?> partItem) {
        super(TickRates.ExportBus, partItem);
        getConfigManagerImpl().registerSetting(Settings.CRAFT_ONLY, YesNo.NO);
        getConfigManagerImpl().registerSetting(Settings.SCHEDULING_MODE, SchedulingMode.DEFAULT);
    }

    protected StackExportStrategy getExportStrategy() {
        if (exportStrategy == null) {
            var side = getSide();
            exportStrategy = StackWorldBehaviors.createExportFacade((ServerLevel) getLevel(),
                    getBlockEntity().getBlockPos().relative(side), side.getOpposite());
        }
        return exportStrategy;
    }

    protected int getStartingSlot(SchedulingMode mode, int x) {
        if (mode == SchedulingMode.RANDOM) return getLevel().random.nextInt(availableSlots());
        return mode == SchedulingMode.ROUNDROBIN ? (nextSlot + x) % availableSlots() : x;
    }

    protected void updateSchedulingMode(SchedulingMode mode, int x) {
        if (mode == SchedulingMode.ROUNDROBIN) nextSlot = (nextSlot + x) % availableSlots();
    }

    protected boolean requestCrafting(ICraftingService cg, int configSlot, AEKey what, long amount) {
        return craftingTracker.handleCrafting(configSlot, what, amount, getLevel(), cg, source);
    }

    @Override
    public ImmutableSet<ICraftingLink> getRequestedJobs() {
        return craftingTracker.getRequestedJobs();
    }

    /**
     * Always 0 in this stub, so every crafted delivery is refused; AE2's export bus pushes the
     * crafted stacks into the block it faces through its export strategy.
     */
    @Override
    public long insertCraftedItems(ICraftingLink link, AEKey what, long amount, Actionable mode) {
        return 0;
    }

    @Override
    public void jobStateChange(ICraftingLink link) {
        craftingTracker.jobStateChange(link);
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        craftingTracker.readFromNBT(data);
        nextSlot = data.getInt("nextSlot");
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        craftingTracker.writeToNBT(data);
        data.putInt("nextSlot", nextSlot);
    }
}
