/*
 * Runs an AE2 export bus that moves keys from the ME network into the adjacent block. Each call
 * may move at most the smaller of the part's own transfer setting and the config cap. doBusWork
 * walks the filter slots in scheduling order. For each key, or for each fuzzy match of it, it
 * calls export. That method simulates extraction, power and acceptance, then extracts into the
 * pending buffer, delivers what it can and flushes the rest back. With a crafting card, a slot
 * that moved nothing gets a crafting request instead. The probe is the grid tickable, owns the
 * TransferSettings and gates crafted deliveries; the settings and the buffer are saved with the
 * part.
 */
package com.valdedex.devices.bus;

import appeng.api.AECapabilities;
import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.config.PowerMultiplier;
import appeng.api.config.SchedulingMode;
import appeng.api.config.Settings;
import appeng.api.config.YesNo;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.parts.IPartItem;
import appeng.api.parts.IPartModel;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.core.AppEng;
import appeng.core.definitions.AEItems;
import appeng.parts.PartModel;
import appeng.parts.automation.ExportBusPart;
import appeng.util.SettingsFrom;

import com.valdedex.ValdeDex;
import com.valdedex.Config;
import com.valdedex.devices.EnhancedBusMenu;
import com.valdedex.devices.TransferHost;
import com.valdedex.devices.TransferSettings;
import com.google.common.collect.ImmutableList;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;

import org.jetbrains.annotations.Nullable;

/**
 * Export Bus with a {@link TransferSettings}-driven transfer limit and probe scheduling. Keys the
 * adjacent generic inventory supports go to it directly; others go through the export strategy,
 * with the export buffer holding any carry-over.
 */
public final class EnhancedExportBusPart extends ExportBusPart implements TransferHost {
    /** Casing layer shared by every bus state model. */
    public static final ResourceLocation MODEL_BASE = ValdeDex.id("part/enhanced_export_bus_base");

    /**
     * Each model layers the shared casing under the matching AE2 export bus model; getStaticModels
     * chooses one of these three from the power and active state.
     */
    private static final IPartModel ENHANCED_OFF =
        new PartModel(new ResourceLocation[]{MODEL_BASE, AppEng.makeId("part/export_bus_off")});
    private static final IPartModel ENHANCED_ON =
        new PartModel(new ResourceLocation[]{MODEL_BASE, AppEng.makeId("part/export_bus_on")});
    private static final IPartModel ENHANCED_HAS_CHANNEL =
        new PartModel(new ResourceLocation[]{MODEL_BASE, AppEng.makeId("part/export_bus_has_channel")});

    /**
     * Holds stacks already taken from the network but not yet delivered; while it has a stack,
     * doBusWork does nothing but flush it.
     */
    private final BusTransferBuffer pending = new BusTransferBuffer(this);
    /**
     * Built lazily on the first getAdjacentInventory call, then reused.
     */
    private @Nullable BlockCapabilityCache<GenericInternalInventory, Direction> genericCache;
    /**
     * Registered as the node's tickable in the constructor and owns the live TransferSettings,
     * which are replaced on load, import or change.
     */
    private final BusProbe probe = new BusProbe(this, false);


    @Override public TransferSettings.Kind transferKind() {return TransferSettings.Kind.EXPORT;}
    @Override public TransferSettings transferSettings() {return probe.settings;}
    @Override public void setTransferSettings(TransferSettings settings) {probe.changed(settings);}
    @Override public int activeTransfers() {return probe.working ? 2 : 0;}

    @Override
    protected MenuType<?> getMenuType() {
        return EnhancedBusMenu.EXPORT_TYPE;
    }

    public EnhancedExportBusPart(IPartItem<?> partItem) {
        super(partItem);
        // The probe, not the part itself, is registered as the grid tickable service.
        this.getMainNode().addService(IGridTickable.class, this.probe);
    }

    private long transferLimit() {
        // For example, a setting of 1000 with a config cap of 256 gives 256 per call.
        return Math.min(this.probe.settings.transferLimit(), Config.ENHANCED_EXPORT_BUS_TRANSFER_LIMIT.get());
    }

    @Override
    protected boolean doBusWork(final IGrid grid) {
        final var adapter = getAdjacentInventory();
        final var storageService = grid.getStorageService();
        final var inv = storageService.getInventory();
        final var energy = grid.getEnergyService();
        final var cfg = getConfigManager();

        final var schedulingMode = (SchedulingMode)cfg.getSetting(Settings.SCHEDULING_MODE);
        final var fzMode = (FuzzyMode)cfg.getSetting(Settings.FUZZY_MODE);
        final var isFuzzyUp = this.isUpgradedWith(AEItems.FUZZY_CARD);
        final var isCraftUp = this.isUpgradedWith(AEItems.CRAFTING_CARD);
        final var craftOnly = isCraftUp && cfg.getSetting(Settings.CRAFT_ONLY) == YesNo.YES;

        final long limit = transferLimit();
        // Leftover carry-over takes priority: this call only returns it to the network, up to the
        // limit, and starts no new exports.
        if (this.pending.hasStack()) return this.pending.flushToNetwork(inv, this.source, limit);
        long remaining = limit;

        int ops = this.getOperationsPerTick();
        boolean acted = false;
        int i = 0;
        final int n = this.availableSlots();
        // i is declared outside the loop so that its final value can advance the scheduling mode.
        // The loop ends when slots run out, the budget reaches zero or operations run out.
        for (; i < n && remaining > 0 && ops > 0; i++) {
            final int slot = this.getStartingSlot(schedulingMode, i);

            final var what = this.getConfig().getKey(slot);
            if (what == null) continue;

            // Lets the crafting step below detect a slot that moved nothing during this pass.
            final long before = remaining;

            if (!craftOnly) {
                if (isFuzzyUp) {
                    // Walks a copied list of fuzzy matches, because each export changes network
                    // contents while the loop is still running.
                    for (final var fuzzes : ImmutableList.copyOf(storageService.getCachedInventory().findFuzzy(what, fzMode))) {
                        final long moved = export(adapter, inv, energy, fuzzes.getKey(), remaining);
                        acted |= moved > 0;
                        // A stack stuck in the buffer ends the whole pass; the next call flushes
                        // it first.
                        if (this.pending.hasStack()) return acted;
                        if (moved > 0) {
                            remaining -= moved;
                            // Each fuzzy match that moved anything costs one operation, and the
                            // inner loop stops once operations or budget hit zero.
                            if ((--ops) == 0 || remaining == 0) break;
                        }
                    }
                } else {
                    final long moved = export(adapter, inv, energy, what, remaining);
                    acted |= moved > 0;
                    if (this.pending.hasStack()) return acted;
                    if (moved > 0) {
                        remaining -= moved;
                        --ops;
                    }
                }
            }

            // Crafting is requested only for a slot that exported nothing this pass, which is
            // always the case in craft-only mode.
            if (isCraftUp && before == remaining) {
                final int factor = Math.max(1, what.getAmountPerOperation());
                // Example: with remaining 500, ops 4 and factor 1000, reach is min(500, 4000) =
                // 500.
                final long reach = Math.min(remaining, (long)ops * factor);
                // The simulated insert gives how much the target would accept, and that amount is
                // requested from crafting.
                final long absent = push(genericForKey(adapter, what), what, reach, Actionable.SIMULATE);
                if (absent > 0) {
                    requestCrafting(grid.getCraftingService(), slot, what, absent);
                    remaining -= absent;
                    // Charges ceil(absent / factor) operations; for example, absent 300 with
                    // factor 1000 gives 1 + 299/1000 = 1.
                    ops -= (int)(1 + (absent - 1) / factor);
                }
            }
        }
        // Advances round-robin or random scheduling only when something was exported or requested.
        if (remaining < limit) this.updateSchedulingMode(schedulingMode, i);
        return acted;
    }

    /** Pushes crafted results straight to the adjacent inventory, gated by the probe's delivery cadence. */
    @Override
    public long insertCraftedItems(final ICraftingLink link, final AEKey what, long amount, final Actionable mode) {
        // Crafted results are refused while the bus cannot work, so the crafting link keeps them.
        if (amount <= 0 || !this.canDoBusWork()) return 0;
        final long now = this.getLevel().getGameTime();
        // The probe decides whether enough game time has passed since the last delivery.
        if (!this.probe.canDeliverCrafted(now)) return 0;
        final long moved = push(genericForKey(getAdjacentInventory(), what), what,
            Math.min(amount, transferLimit()), mode);
        if (moved > 0 && mode == Actionable.MODULATE) {
            // Only a real insert records the delivery time and wakes the node for its next tick.
            this.probe.delivered(now);
            this.getMainNode().ifPresent((g, n) -> g.getTickManager().alertDevice(n));
        }
        return moved;
    }

    /**
     * Moves one key from the network to the adjacent generic inventory, or through the export
     * strategy when that inventory does not support the key.
     */
    private long export(
        final @Nullable GenericInternalInventory adapter,
        final MEStorage inv,
        final IEnergySource energy,
        final AEKey what,
        long amount
    ) {
        final var generic = genericForKey(adapter, what);

        // Without a generic inventory, the export strategy only takes int-sized amounts, so the
        // request is clamped first.
        amount = generic != null ? amount : Math.min(amount, Integer.MAX_VALUE);
        // The steps run in order: simulate extract, simulate power, simulate insert, then draw
        // real power only for what the target accepts.
        final long potential = BusTransfer.bounded(inv.extract(what, amount, Actionable.SIMULATE, this.source), amount);

        // Power cost is amount / perOp, so 2000 units at 1000 per operation need 2 AE.
        final double perOp = Math.max(1, what.getAmountPerOperation());
        final long usable = poweredAmount(energy, potential, perOp, Actionable.SIMULATE);

        final long accepted = push(generic, what, usable, Actionable.SIMULATE);

        // The real power draw may cover less than was accepted; zero means there is nothing to
        // move.
        final long movable = poweredAmount(energy, accepted, perOp, Actionable.MODULATE);
        if (movable == 0) return 0;

        // The real extraction goes through the pending buffer, so anything extracted but not
        // delivered stays tracked. The converter gives null for non-positive counts.
        final var extracted = this.pending.extract(what, movable,
            () -> inv.extract(what, movable, Actionable.MODULATE, this.source),
            x -> x > 0 ? new GenericStack(what, x) : null);
        if (extracted == null) return 0;

        final long delivered;
        // Never delivers more than the buffer actually holds.
        long deliverable = Math.min(movable, this.pending.available());

        if (generic != null) {
            delivered = BusTransfer.deliver(generic, this.pending, what, deliverable, -1);
        } else {
            delivered = this.pending.deliver(deliverable, count -> push(null, what, count, Actionable.MODULATE));
        }
        // Anything left undelivered is returned to the network with no cap; if some of it stays,
        // doBusWork sees hasStack and stops.
        this.pending.flushToNetwork(inv, this.source, Long.MAX_VALUE);
        return delivered;
    }

    private @Nullable GenericInternalInventory getAdjacentInventory() {
        if (this.genericCache == null) {
            this.genericCache = BusTransfer.adjacentCapability(this, AECapabilities.GENERIC_INTERNAL_INV);
        }
        // Null when no block beside the bus exposes a generic internal inventory.
        return this.genericCache.getCapability();
    }

    /** Returns the adjacent generic inventory only if it supports the key's type. */
    private static @Nullable GenericInternalInventory genericForKey(
        final @Nullable GenericInternalInventory handler,
        final AEKey what
    ) {
        // A null result sends callers to the export strategy instead.
        return handler != null && handler.isSupportedType(what) ? handler : null;
    }

    /** Inserts through the generic inventory when given, otherwise through the export strategy capped to int range. */
    private long push(
        final @Nullable GenericInternalInventory generic,
        final AEKey what,
        final long amount,
        final Actionable mode
    ) {
        if (amount <= 0) return 0;
        if (generic != null) return BusTransfer.insert(generic, what, amount, mode);

        final long bounded = Math.min(amount, Integer.MAX_VALUE);
        // The strategy result is passed through BusTransfer.bounded together with the int-clamped
        // request.
        return BusTransfer.bounded(this.getExportStrategy().push(what, bounded, mode), bounded);
    }

    /** Takes the whole amount when AE has enough power, otherwise the amount the partial power covers. */
    private static long poweredAmount(
        final IEnergySource energy,
        final long amount,
        final double perOp,
        final Actionable mode
    ) {
        if (amount <= 0) return 0;
        final double required = amount / perOp;
        final double got = energy.extractAEPower(required, mode, PowerMultiplier.CONFIG);
        // Example: amount 2000 with perOp 1000 needs 2.0 AE; getting 1.5 yields (long)(1500 + 0.9)
        // = 1500. The +0.9 rounds fractional results such as 1499.2 up to 1500.
        return got >= required ? amount : BusTransfer.bounded((long)(got * perOp + 0.9), amount);
    }


    @Override
    public void readFromNBT(final CompoundTag data, final HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // The buffer is persisted so that carry-over survives a reload and is flushed on the next
        // work call.
        this.pending.read(data, registries);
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
        // The transfer settings travel only with a dismantled item, while the buffer sees every
        // mode.
        if (mode == SettingsFrom.DISMANTLE_ITEM) this.probe.settings.pack(output);
    }

    @Override
    public void importSettings(final SettingsFrom mode, final DataComponentMap input, final @Nullable Player player) {
        super.importSettings(mode, input, player);
        this.pending.importSettings(mode, input);
        // The transfer settings are restored only from a dismantled item; other modes keep the
        // current ones.
        if (mode == SettingsFrom.DISMANTLE_ITEM) this.probe.settings = TransferSettings.unpack(input);
    }

    @Override
    public IPartModel getStaticModels() {
        // An unpowered bus shows off, a powered and active bus shows has-channel, and any other
        // state shows on.
        return !isPowered() ? ENHANCED_OFF :  isActive() ? ENHANCED_HAS_CHANNEL : ENHANCED_ON;
    }
}
