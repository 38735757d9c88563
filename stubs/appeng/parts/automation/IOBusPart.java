// Stand-in for AE2's IOBusPart: config slots, cards and the tick path that calls doBusWork.
package appeng.parts.automation;

import appeng.api.config.FuzzyMode;
import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.util.KeyTypeSelection;
import appeng.core.definitions.AEItems;
import appeng.core.settings.TickRates;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.util.ConfigInventory;
import appeng.util.prioritylist.IPartitionList;
import java.util.ArrayList;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.phys.Vec3;

public abstract class IOBusPart extends UpgradeablePart implements IGridTickable {
    private final TickRates tickRates;
    private final ConfigInventory config = ConfigInventory.configTypes(9, this::configChanged);
    private final KeyTypeSelection keyTypeSelection = new KeyTypeSelection(AEKeyTypes.getAll());
    protected final IActionSource source = IActionSource.ofMachine(this);
    private boolean hasRedstone;
    private boolean pulsed;

    public IOBusPart(TickRates tickRates, IPartItem<?> partItem) {
        super(partItem);
        this.tickRates = tickRates;
        getMainNode().addService(IGridTickable.class, this);
        getConfigManagerImpl().registerSetting(Settings.REDSTONE_CONTROLLED, RedstoneMode.IGNORE);
        getConfigManagerImpl().registerSetting(Settings.FUZZY_MODE, FuzzyMode.IGNORE_ALL);
    }

    protected abstract boolean doBusWork(IGrid grid);

    protected abstract MenuType<?> getMenuType();

    private void configChanged() {
        if (getHost() != null) getHost().markForSave();
    }

    public ConfigInventory getConfig() {
        return config;
    }

    public KeyTypeSelection getKeyTypeSelection() {
        return keyTypeSelection;
    }

    protected IPartitionList getFilter() {
        var keys = new ArrayList<AEKey>();
        for (int i = 0; i < availableSlots(); i++) if (config.getKey(i) != null) keys.add(config.getKey(i));
        return IPartitionList.of(keys, isUpgradedWith(AEItems.FUZZY_CARD) ? getConfigManager().getSetting(Settings.FUZZY_MODE) : null);
    }

    protected int availableSlots() {
        return Math.min(1 + getInstalledUpgrades(AEItems.CAPACITY_CARD) * 4, config.size());
    }

    protected int getOperationsPerTick() {
        return switch (getInstalledUpgrades(AEItems.SPEED_CARD)) {
            case 1 -> 8;
            case 2 -> 32;
            case 3 -> 64;
            case 4 -> 96;
            default -> 1;
        };
    }

    private boolean isSleeping() {
        return switch (getRSMode()) {
            case IGNORE -> false;
            case HIGH_SIGNAL -> !hasRedstone;
            case LOW_SIGNAL -> hasRedstone;
            case SIGNAL_PULSE -> !pulsed;
        };
    }

    protected boolean canDoBusWork() {
        return getMainNode().isActive() && !isSleeping();
    }

    @Override
    public void onNeighborChanged() {
        boolean now = getLevel().hasNeighborSignal(getBlockEntity().getBlockPos());
        pulsed = now && !hasRedstone;
        hasRedstone = now;
        getMainNode().ifPresent((grid, node) -> grid.getTickManager().alertDevice(node));
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        return new TickingRequest(tickRates.getMin(), tickRates.getMax(), isSleeping());
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        if (!canDoBusWork()) return TickRateModulation.IDLE;
        pulsed = false;
        return doBusWork(node.getGrid()) ? TickRateModulation.FASTER : TickRateModulation.SLOWER;
    }

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (!isClientSide()) MenuOpener.open(getMenuType(), player, MenuLocators.forPart(this));
        return true;
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        config.readFromChildTag(data, "config", registries);
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        config.writeToChildTag(data, "config", registries);
    }
}
