/*
 * Runs an AE2 import bus that pulls keys from the adjacent block into the ME network. Each call is
 * limited by the smaller of the part's TransferSettings limit and the config cap. doBusWork first
 * flushes any carry-over in the pending buffer. Otherwise it hands the limit, the operations per
 * tick, the enabled key types and the filter to an AdjacentTransfers instance. That instance is
 * built lazily and shares the same buffer. The probe is the grid tickable and owns the settings,
 * which are saved with the buffer.
 */
package com.valdedex.devices.bus;

import appeng.api.config.IncludeExclude;
import appeng.api.networking.IGrid;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.stacks.AEKeyType;
import appeng.core.AppEng;
import appeng.core.definitions.AEItems;
import appeng.parts.PartModel;
import appeng.parts.automation.ImportBusPart;
import appeng.util.SettingsFrom;

import com.valdedex.ValdeDex;
import com.valdedex.Config;
import com.valdedex.devices.EnhancedBusMenu;
import com.valdedex.devices.TransferHost;
import com.valdedex.devices.TransferSettings;

import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

import org.jetbrains.annotations.Nullable;

/**
 * Import Bus with a {@link TransferSettings}-driven transfer limit and probe scheduling. Pulling
 * from the adjacent inventory is handled by {@link AdjacentTransfers}.
 */
public final class EnhancedImportBusPart extends ImportBusPart implements TransferHost {
    /** Casing layer shared by every bus state model. */
    public static final ResourceLocation MODEL_BASE = ValdeDex.id("part/enhanced_import_bus_base");

    private static final IPartModel ENHANCED_OFF =
        new PartModel(new ResourceLocation[]{MODEL_BASE, AppEng.makeId("part/import_bus_off")});
    private static final IPartModel ENHANCED_ON =
        new PartModel(new ResourceLocation[]{MODEL_BASE, AppEng.makeId("part/import_bus_on")});
    private static final IPartModel ENHANCED_HAS_CHANNEL =
        new PartModel(new ResourceLocation[]{MODEL_BASE, AppEng.makeId("part/import_bus_has_channel")});

    /**
     * Built once, during construction, and passed to every pull.
     */
    private final Predicate<AEKeyType> enabledKeyTypes = this.getKeyTypeSelection().enabledPredicate();
    private final BusTransferBuffer pending = new BusTransferBuffer(this);
    /**
     * Created on the first doBusWork call and bound to the level, position, side, action source
     * and pending buffer.
     */
    private @Nullable AdjacentTransfers adjacent;
    /**
     * Registered as the node's tickable service in the constructor, and it holds the live
     * TransferSettings.
     */
    private final BusProbe probe = new BusProbe(this, true);


    @Override public TransferSettings.Kind transferKind() {return TransferSettings.Kind.IMPORT;}
    @Override public TransferSettings transferSettings() {return probe.settings;}
    @Override public void setTransferSettings(TransferSettings settings) {probe.changed(settings);}
    @Override public int activeTransfers() {return probe.working ? 1 : 0;}

    @Override
    protected MenuType<?> getMenuType() {
        return EnhancedBusMenu.IMPORT_TYPE;
    }

    public EnhancedImportBusPart(final IPartItem<?> partItem) {
        super(partItem);
        this.getMainNode().addService(IGridTickable.class, this.probe);
    }

    @Override
    protected boolean doBusWork(final IGrid grid) {
        final var storage = grid.getStorageService().getInventory();
        // For example, a setting of 64 with a config cap of 512 gives 64.
        final long limit = Math.min(this.probe.settings.transferLimit(), Config.ENHANCED_IMPORT_BUS_TRANSFER_LIMIT.get());
        // While carry-over remains, the call only returns it to the network, up to the limit, and
        // pulls nothing new.
        if (this.pending.hasStack()) return this.pending.flushToNetwork(storage, this.source, limit);
        if (this.adjacent == null) {
            this.adjacent = new AdjacentTransfers(
                (ServerLevel)this.getLevel(), this.getBlockEntity().getBlockPos(), this.getSide(), this.source, this.pending);
        }
        final var filter = this.getFilter();
        // An inverter card turns the filter into a blacklist, so configured keys are skipped
        // rather than the only ones pulled.
        final var mode = this.isUpgradedWith(AEItems.INVERTER_CARD)
            ? IncludeExclude.BLACKLIST
            : IncludeExclude.WHITELIST;
        // The pull receives the limit, the operations per tick, the key types and a predicate that
        // checks each key against the filter mode.
        return this.adjacent.pull(storage, limit, this.getOperationsPerTick(),
            this.enabledKeyTypes, what -> filter.matchesFilter(what, mode));
    }

    @Override
    public void readFromNBT(final CompoundTag data, final HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        this.pending.read(data, registries);
        // The settings are read after the base state and the buffer, replacing the probe's current
        // ones.
        this.probe.settings = TransferSettings.read(data);
    }

    @Override
    public void writeToNBT(final CompoundTag data, final HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        this.pending.write(data, registries);
        this.probe.settings.write(data);
    }

    @Override
    public void exportSettings(final SettingsFrom mode, final DataComponentMap.Builder output) {
        super.exportSettings(mode, output);
        this.pending.exportSettings(mode, output);
        // The transfer settings are packed only when the part is dismantled into an item.
        if (mode == SettingsFrom.DISMANTLE_ITEM) this.probe.settings.pack(output);
    }

    @Override
    public void importSettings(final SettingsFrom mode, final DataComponentMap input, final @Nullable Player player) {
        super.importSettings(mode, input, player);
        this.pending.importSettings(mode, input);
        if (mode == SettingsFrom.DISMANTLE_ITEM) this.probe.settings = TransferSettings.unpack(input);
    }

    @Override
    public IPartModel getStaticModels() {
        // An unpowered bus shows off, an active bus shows has-channel, and any other state shows
        // on.
        return !isPowered() ? ENHANCED_OFF :  isActive() ? ENHANCED_HAS_CHANNEL : ENHANCED_ON;
    }
}
