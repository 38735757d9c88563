/*
 * Keeps each storage slot of an ME interface filled to the amount set in its config slot. Surplus
 * or mismatched contents go back to the grid, and, with a crafting card, crafts are requested for
 * what the grid lacks. Change callbacks on config and storage reset the stock timer, save the host
 * and wake StockTicker. The ticker runs stock() once stockDue has passed, then the automation
 * transfers, and takes its next interval from both. Per-slot crafting state lives in the jobs
 * array: each StockJob holds a calculation future until submission, then a crafting link that the
 * crafting service reports back through insertCraftedItems and jobStateChange.
 */
package com.valdedex.devices.interfaceblock;

import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.config.Settings;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.core.definitions.AEItems;
import appeng.core.settings.TickRates;
import appeng.helpers.InterfaceLogic;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.me.storage.DelegatingMEInventory;
import appeng.util.ConfigInventory;

import com.valdedex.devices.TransferTicker;
import com.valdedex.devices.bus.InterfaceAutomation;
import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.OptionalInt;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

// Extends the base interface with:
//  - fuzzy card and crafting card support
//  - larger per-slot amounts
//  - auto-stocking to maintain the amounts set in the configured slots
public final class EnhancedInterfaceLogic extends InterfaceLogic {
    /**
     * Requested key and amount per slot; besides the shared inventoryChanged work, its change
     * callback also clears the automation outputs.
     */
    private final LongInterfaceInventory config;
    // We pull in any requested items up to the amount in their config slot.
    // Any extra items in the storage section are pushed out to the ME network.
    private final LongInterfaceInventory storage;

    /**
     * Wraps storage so neighbours see only the stocked items, and only while usesLocalInventory is
     * true.
     */
    private final MEStorage localInventory;  //returned by getInventory

    /**
     * Package-visible so the menu can read its output faces.
     */
    final InterfaceAutomation automation;

    /**
     * A value of 0 makes the next tick run a stock pass at once; after each pass it becomes now
     * plus stockRate.
     */
    private long stockDue;          // game time of next stock check
    /**
     * True while config or storage holds anything; a flip triggers a neighbour update.
     */
    private boolean usesLocalInventory;
    /**
     * Indexed by storage slot and created on the first setJob call; stays null while no job has
     * ever been started.
     */
    @Nullable
    private StockJob[] jobs;

    EnhancedInterfaceLogic(IManagedGridNode gridNode, EnhancedInterfaceBlockEntity logicHost, Item is) {
        // The config and storage fields are still null until the next lines assign them, which is
        // why getConfig and getStorage fall back to super while they are null.
        super(gridNode, logicHost, is, 0);  //skip super's config/stor
        this.config = new LongInterfaceInventory(GenericStackInv.Mode.CONFIG_STACKS, null, this::configChanged);
        // The filter restricts each storage slot to its configured key, or to a fuzzy match of it;
        // an unconfigured slot accepts anything.
        this.storage = new LongInterfaceInventory(GenericStackInv.Mode.STORAGE, this::allowInStorage, this::inventoryChanged);
        storage.setDescription(is.getDescription());
        localInventory = new DelegatingMEInventory(storage) {
            //Refuse transfers with requesting interfaces on the same grid:
            @Override
            public long insert(AEKey what, long amount, Actionable mode, IActionSource src) {
                // A requesting interface on the same grid may never insert, so it cannot push
                // items into this stock.
                boolean requesting = getRequestInterfacePriority(src).isPresent() && isSameGrid(src);
                return requesting ? 0 : super.insert(what, amount, mode, src);
            }
            @Override
            public long extract(AEKey what, long amount, Actionable mode, IActionSource src) {
                var priority = getRequestInterfacePriority(src);
                // Extraction is refused only when the requester's priority is not above this
                // interface's: with priorities 5 and 3 it is allowed, with 3 and 3 it is refused.
                boolean refused = priority.isPresent() && priority.getAsInt() <= EnhancedInterfaceLogic.this.getPriority() && isSameGrid(src);
                return refused ? 0 : super.extract(what, amount, mode, src);
            }
        };
        // Automation gets one entry per config slot.
        this.automation = new InterfaceAutomation(logicHost, interfaceRequestSource, config.size());
        gridNode.addService(IGridTickable.class, new StockTicker());  // replaces the ticker in the super
    }

    @Override
    public ConfigInventory getConfig() {
        return config == null ? super.getConfig() : config;
    }

    @Override
    public ConfigInventory getStorage() {
        return storage == null ? super.getStorage() : storage;
    }

    @Nullable
    public MEStorage getInventory() {
        // While stock is held, neighbours see only the local slots; otherwise they see the whole
        // grid storage, or null when there is no grid.
        if (usesLocalInventory)
            return localInventory;
        IGrid grid = mainNode.getGrid();
        return grid == null ? null : grid.getStorageService().getInventory();
    }

    public void gridChanged() {
        notifyNeighbors();
    }

    // Config edits also reset the automation outputs.
    private void configChanged() {
        automation.clearChangedOutputs();
        inventoryChanged();
    }

    private void inventoryChanged() {
        // Zero makes now >= stockDue true on the next tick, so an edit is acted on without waiting
        // out a long backoff.
        stockDue = 0;  //avoid idling
        host.saveChanges();
        boolean newUsesLocalInventory = !config.isEmpty() || !storage.isEmpty();
        if (newUsesLocalInventory != usesLocalInventory) {  //resend the network block update
            this.usesLocalInventory = newUsesLocalInventory;
            notifyNeighbors();
        }
        // The ticker is alerted only on an active node, because the ticker sleeps anyway while the
        // node is inactive.
        if (mainNode.isActive())
            mainNode.ifPresent((g, n) -> g.getTickManager().alertDevice(n));  //wake the ticker
    }

    private boolean allowInStorage(int slot, AEKey what) {
        AEKey requested = config.getKey(slot);
        // An empty config slot accepts any key; a configured slot accepts the same key, or a fuzzy
        // match when a fuzzy card is installed.
        return requested == null || matches(requested, what, fuzzyMode());
    }

    @Nullable
    private FuzzyMode fuzzyMode() {
        // Null means no fuzzy card, so matches falls back to plain equality.
        return !getUpgrades().isInstalled(AEItems.FUZZY_CARD) ? null : getConfigManager().getSetting(Settings.FUZZY_MODE);
    }

    private static boolean matches(AEKey requested, AEKey provided, @Nullable FuzzyMode fuzzyMode) {
        return requested.equals(provided)
                || fuzzyMode != null && requested.fuzzyEquals(provided, fuzzyMode);
    }

    // pushes and pulls automation inventory
    private class StockTicker implements TransferTicker {
        /**
         * stockRate is the stock backoff, at least 1 tick; next is the interval handed back to the
         * tick manager.
         */
        private int stockRate = Math.max(1, TickRates.Interface.getMin()), next = stockRate;

        @Override
        public int nextInterval() {
            return next;
        }

        public TickingRequest getTickingRequest(IGridNode node) {
            // Starts asleep only when there is no local stock, no crafting job and no pending
            // automation work.
            boolean sleep = !usesLocalInventory && jobs == null && !automation.hasWork();
            return new TickingRequest(1, Integer.MAX_VALUE, sleep, next);
        }

        public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
            // Can't tick without an active node.
            if (!mainNode.isActive()) {
                // With next at 1, the first tick after waking comes straight away.
                this.next = 1;
                return TickRateModulation.SLEEP;
            }

            long now = node.getLevel().getGameTime();
            boolean hasStock = usesLocalInventory || jobs != null;
            if (hasStock && now >= stockDue) {
                TickRateModulation rate = stock(node);
                int min = TickRates.Interface.getMin(), max = TickRates.Interface.getMax();
                // URGENT resets to the minimum rate, SLOWER backs off by 2 ticks up to the maximum
                // (10 becomes 12), and IDLE or SLEEP jump to the maximum.
                this.stockRate = switch (rate) {
                    case URGENT -> min;
                    case SLOWER -> Math.min(max, stockRate + 2);
                    default -> max;
                };
                stockDue = now + stockRate;
            }

            // Run the automation transfers.
            int automationNext = automation.tick(node.getLevel(), node.getGrid(), storage, (slot, item) -> {
                AEKey requested = config.getKey(slot);
                return requested != null && matches(requested, item, fuzzyMode());
            });
            if (usesLocalInventory || automation.hasWork()) {
                // The next interval is the smaller of the ticks left until stockDue and
                // automation's interval: with stock due in 7 ticks and automation at 3, it is 3.
                long stockNext = usesLocalInventory ? Math.max(1, stockDue - now) : Long.MAX_VALUE;
                this.next = (int) Math.min(stockNext, automationNext);
                return TickRateModulation.SAME;
            }

            // Sleeps with next at 1 so that an alert resumes ticking at once.
            this.next = 1;
            return TickRateModulation.SLEEP;
        }

        // Moves surplus to the network and restocks missing amounts.
        private TickRateModulation stock(IGridNode node) {
            // Requested amounts above the slot limit are clamped to it.
            var slotLimit = LongInterfaceInventory.slotLimit();
            var grid = node.getGrid();
            var inv = grid.getStorageService().getInventory();

            var fuzzy = fuzzyMode();
            boolean canCraft = getUpgrades().isInstalled(AEItems.CRAFTING_CARD);
            boolean hasWork = false, didWork = false;
            for (int slot = 0; slot < storage.size(); ++slot) {
                var requested = config.getStack(slot);
                var supplied = storage.getStack(slot);
                long requestedAmount = requested == null ? 0 : Math.min(slotLimit, requested.amount());
                long suppliedAmount = GenericStack.getStackSizeOrZero(supplied);
                // An empty slot counts as matched; contents whose key does not match the request
                // are treated entirely as surplus.
                boolean matched = supplied == null || (requested != null && matches(requested.what(), supplied.what(), fuzzy));
                // A matching stored key is kept as the restock key, so a fuzzy variant already in
                // the slot stays the same; otherwise the requested key is used, and null means the
                // slot is unconfigured.
                AEKey matchWhat = requested == null ? null : (!matched || supplied == null ? requested.what() : supplied.what());

                // Cancel crafting jobs if the slot was changed
                var job = jobs == null ? null : jobs[slot];
                // A job is dropped when the crafting card is gone, the key changed, the request
                // fell below the job's target, its link finished, or the slot is already full.
                if (job != null && (!canCraft
                        || !job.target.what().equals(matchWhat) || requestedAmount < job.target.amount()
                        || job.isFinished() || (matched && suppliedAmount >= requestedAmount)
                )) {
                    cancelJob(slot);
                    job = null;
                }

                // Distribute extra
                if (supplied != null && (!matched || suppliedAmount > requestedAmount)) {
                    hasWork = true;
                    long obsoleteAmount = matched ? suppliedAmount - requestedAmount : suppliedAmount;
                    // Only what the grid accepted is taken from the slot, so a partial insert
                    // leaves the rest for a later pass.
                    long moved = StorageHelper.poweredInsert(grid.getEnergyService(), inv, supplied.what(), obsoleteAmount, interfaceRequestSource);
                    if (moved != 0) {
                        storage.extract(slot, supplied.what(), moved, Actionable.MODULATE);
                        didWork = true;
                    }
                }
                // Check for lack
                else if (matchWhat != null && suppliedAmount < requestedAmount) {
                    hasWork = true;
                    long missingAmount = requestedAmount - suppliedAmount;
                    // While a job exists, the slot waits on it and does not also pull from the
                    // grid.
                    if (job != null) {
                        didWork |= submitCrafting(slot, job, grid);
                    }
                    // Try to pull the whole amount from the ME network
                    else if (restock(grid, inv, slot, matchWhat, missingAmount, slotLimit,
                            supplied == null ? fuzzy : null)) {
                        didWork = true;
                    }
                    // Start a job if it's enabled and the network lacks the items
                    else if (canCraft) {
                        // Only the missing amount is calculated, but the job's target records the
                        // full request for the cancel checks above.
                        beginCrafting(slot, grid, matchWhat, requestedAmount, missingAmount);
                    }
                }
            }

            // Without local stock, SLEEP drives stockRate to the maximum, so jobs alone are
            // checked at the slowest rate.
            if (!usesLocalInventory) {
                return TickRateModulation.SLEEP;
            }

            return didWork ? TickRateModulation.URGENT
                    : hasWork ? TickRateModulation.SLOWER
                    : TickRateModulation.IDLE;
        }
    }

    // Return true if there was progress.
    private boolean restock(IGrid grid, MEStorage inv, int slot, AEKey what, long requestedAmount, long slotLimit, @Nullable FuzzyMode fuzzy) {
        if (pullIntoSlot(grid, inv, slot, what, requestedAmount, slotLimit)) {
            return true;
        }
        if (fuzzy == null) {
            return false;
        }

        // Try each fuzzy match found in the network.
        var fuzzyQuery = grid.getStorageService().getCachedInventory().findFuzzy(what, fuzzy);
        for (Object2LongMap.Entry<AEKey> entry : fuzzyQuery) {
            var fuzzyWhat = entry.getKey();
            if (what.equals(fuzzyWhat)) {
                continue;
            }
            if (pullIntoSlot(grid, inv, slot, fuzzyWhat, requestedAmount, slotLimit)) {
                return true;
            }
        }
        return false;
    }

    // Move to storage[slot]. Return true if successful.
    private boolean pullIntoSlot(IGrid grid, MEStorage inv, int slot, AEKey what, long requestedAmount, long slotLimit) {
        // The simulated insert returns how much would fit, capped by both requestedAmount and
        // slotLimit.
        long spaceLeft = storage.insert(slot, what, requestedAmount, Actionable.SIMULATE, slotLimit);
        if (spaceLeft == 0) {
            return false;
        }

        // Extracts at most the free space and draws grid energy for it.
        long drained = StorageHelper.poweredExtraction(grid.getEnergyService(), inv, what, spaceLeft, interfaceRequestSource);
        if (drained == 0) {
            return false;
        }

        // The drained items have already left the grid, so a short insert here throws instead of
        // returning.
        long inserted = storage.insert(slot, what, drained, Actionable.MODULATE, slotLimit);
        if (inserted != drained) {
            throw new IllegalStateException("Enhanced interface stock changed during a restock transfer");
        }
        return true;
    }

    // Called when there are not enough resources available to pull the required amount into the slot.
    private void beginCrafting(int slot, IGrid grid, AEKey what, long targetAmount, long missingAmount) {
        var level = host.getBlockEntity().getLevel();
        // Without a level no job is started, and a later pass tries again.
        if (level == null) return;

        var calculation = grid.getCraftingService().beginCraftingCalculation(
                level, () -> actionSource, what, missingAmount, CalculationStrategy.CRAFT_LESS
        );

        // The job starts with a calculation and no link.
        setJob(slot, new StockJob(new GenericStack(what, targetAmount), calculation, null));
    }

    private boolean submitCrafting(int slot, StockJob job, IGrid grid) {
        // Returns false while the calculation is running; this also covers submitted or reloaded
        // jobs, whose calculation is null and which wait on their link.
        if (job.calculation == null || !job.calculation.isDone()) {
            return false;
        }
        try {
            // This logic is passed as the requester; on success the link replaces the calculation.
            var submit = grid.getCraftingService().submitJob(
                    job.calculation.get(), this, null, false, actionSource);
            if (submit.successful()) {
                job.link = submit.link();
                job.calculation = null;
                host.saveChanges();
                return true;
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Job is no longer valid
        catch (ExecutionException | CancellationException ignored) {}
        // A failed or interrupted submission drops the job, so a later pass can pull from the grid
        // or calculate again.
        jobs[slot] = null;
        return false;
    }

    private void setJob(int slot, StockJob job) {
        if (this.jobs == null) this.jobs = new StockJob[storage.size()];
        this.jobs[slot] = job;
    }

    private void cancelJob(int slot) {
        // Requires jobs to be non-null; both callers only reach it with an existing array.
        var job = jobs[slot];
        jobs[slot] = null;
        if (job != null) {
            if (job.calculation != null) {
                job.calculation.cancel(true);
            }
            if (job.link != null) {
                job.link.cancel();
                host.saveChanges();
            }
        }
    }

    private int findJob(ICraftingLink link) {
        if (jobs != null) for (int slot = 0; slot < jobs.length; slot++) {
            // Links are compared by identity.
            if (jobs[slot] != null && jobs[slot].link == link) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Returns only submitted links that are neither done nor canceled.
     */
    public ImmutableSet<ICraftingLink> getRequestedJobs() {
        if (jobs == null) {
            return ImmutableSet.of();
        }
        var links = ImmutableSet.<ICraftingLink>builder();
        for (var job : jobs) {
            if (job != null && job.link != null && !job.isFinished()) {
                links.add(job.link);
            }
        }
        return links.build();
    }

    public long insertCraftedItems(ICraftingLink link, AEKey what, long amount, Actionable mode) {
        // This implementation only supports requesting by slot rather than by pattern.
        int slot = findJob(link);
        // Accepts nothing for an unknown link, a non-positive amount, or after the crafting card
        // was removed.
        if (slot < 0 || amount <= 0 || !getUpgrades().isInstalled(AEItems.CRAFTING_CARD)) {
            return 0;
        }
        var requested = config.getStack(slot);
        if (requested == null || !matches(requested.what(), what, fuzzyMode())) {
            return 0;
        }
        // With a request of 100 and 40 stored, room is 60, and min(amount, 60) is inserted.
        long maxRoom = Math.min(requested.amount(), LongInterfaceInventory.slotLimit()) - storage.getAmount(slot);
        return maxRoom <= 0 ? 0 : storage.insert(slot, what, Math.min(amount, maxRoom), mode);
    }

    public void jobStateChange(ICraftingLink link) {
        int slot = findJob(link);
        // Any state change of the link clears the slot's job; the next stock pass decides what to
        // do next.
        if (slot >= 0) {
            jobs[slot] = null;
            host.saveChanges();
        }
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        writeInventories(data, registries);
        // Only submitted, unfinished jobs are saved, keyed by slot index; jobs still calculating
        // are not saved.
        if (jobs != null) {
            var nbt = new CompoundTag();
            for (int slot = 0; slot < jobs.length; ++slot) {
                var job = jobs[slot];
                if (job != null && job.link != null && !job.isFinished()) {
                    var jobData = new CompoundTag();
                    job.link.writeToNBT(jobData);
                    jobData.put("target", GenericStack.writeTag(registries, job.target));
                    nbt.put(Integer.toString(slot), jobData);
                }
            }
            if (!nbt.isEmpty()) {
                data.put("stockingJobs", nbt);
            }
        }
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        readInventories(data, registries);
        // Saved jobs return with a link and no calculation, so they wait on the link rather than
        // resubmitting.
        if (data.get("stockingJobs") instanceof CompoundTag nbt) {
            for (int slot = 0; slot < storage.size(); ++slot) {
                var jobData = nbt.get(Integer.toString(slot));
                if (jobData instanceof CompoundTag jobCompound) {
                    var target = GenericStack.readTag(registries, jobCompound.getCompound("target"));
                    // Entries whose target cannot be read are skipped.
                    if (target != null) {
                        var link = StorageHelper.loadCraftingLink(jobCompound, this);
                        setJob(slot, new StockJob(target, null, link));
                    }
                }
            }
        }
    }

    void writeInventories(CompoundTag data, HolderLookup.Provider registries) {
        automation.write(data, registries);
        config.writeToChildTag(data, "config", registries);
        storage.writeToChildTag(data, "storage", registries);
    }

    void readInventories(CompoundTag data, HolderLookup.Provider registries) {
        config.readFromChildTag(data, "config", registries);
        storage.readFromChildTag(data, "storage", registries);
        this.automation.read(data, registries);
    }

    @Override
    public void clearContent() {
        // Empties storage and cancels every job; config is left as it is.
        super.clearContent();
        storage.clear();
        if (jobs != null) {
            for (int slot = 0; slot < jobs.length; slot++) {
                cancelJob(slot);
            }
            jobs = null;
        }
    }

    /**
     * Tracks one slot's crafting request; target is the full requested stack the job was started
     * for.
     */
    private static final class StockJob {
        final GenericStack target;
        @Nullable Future<ICraftingPlan> calculation;  //mutually exclusive with link
        @Nullable ICraftingLink link;

        StockJob(GenericStack target, @Nullable Future<ICraftingPlan> calculation, @Nullable ICraftingLink link) {
            this.target = target;
            this.calculation = calculation;
            this.link = link;
        }

        /**
         * A job that is still calculating is never finished.
         */
        boolean isFinished() {
            return link != null && (link.isDone() || link.isCanceled());
        }
    }

}
