/*
 * Lets AE2's crafting simulation see planning stock minus manual reservations. During an AELIS
 * calculation whose storage service can supply a planning snapshot, the constructor's copy of
 * cached stock is skipped. Extraction and fuzzy lookups are then answered from that snapshot.
 * Without a snapshot, the copied list is passed to InfiniteStorageSupport and then has
 * reservations subtracted directly. The constructor hooks set the shared fields that the two query
 * hooks later read.
 */
package com.valdedex.mixin;

import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.NetworkCraftingSimulationState;

import com.valdedex.Config;
import com.valdedex.config.PlannerIntegration;
import com.valdedex.runtime.ExactRequestScope;
import com.valdedex.runtime.ManualCraftingInventoryLock;
import com.valdedex.storage.InfinitePlanningInventory;
import com.valdedex.storage.InfiniteStorageSupport;
import com.valdedex.storage.PlanningInventoryIndex;
import com.google.common.collect.Iterables;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = NetworkCraftingSimulationState.class, remap = false)
public abstract class NetworkCraftingSimulationStateInventoryLockMixin {
    @Shadow @Final private KeyCounter list;

    /**
     * Non-null only when a planning snapshot was taken, and that switches both query hooks to
     * snapshot answers.
     */
    @Unique private PlanningInventoryIndex.Snapshot aelis$stock;
    /**
     * Reservations captured at construction on the snapshot path; aelis$available subtracts them
     * per key.
     */
    @Unique private Map<AEKey, Long> aelis$reserved;
    /**
     * True when the constructor wrote Long.MAX_VALUE sentinels into list, so sentinel amounts are
     * looked up there instead.
     */
    @Unique private boolean aelis$reconciledSentinels;

    /**
     * Wraps the constructor's iteration over the cached KeyCounter. Returning an empty iterator
     * leaves list without the cached entries.
     */
    @WrapOperation(method = "<init>", at = @At(value = "INVOKE", target = "Lappeng/api/stacks/KeyCounter;iterator()Ljava/util/Iterator;"))
    private Iterator<Object2LongMap.Entry<AEKey>> aelis$captureMachineStock(
            KeyCounter cached,
            Operation<Iterator<Object2LongMap.Entry<AEKey>>> original,
            @Local(argsOnly = true) IStorageService storage) {
        if (PlannerIntegration.inAelisCalculation()
                && storage instanceof PlanningInventoryIndex.Source index) {
            aelis$stock = index.aelis$planningSnapshot(cached);
            // A null snapshot falls through to the original iterator, so AE2 copies the stock as
            // usual.
            if (aelis$stock != null) return Collections.emptyIterator();
        }
        return original.call(cached);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void valdedex$subtractReservedInventory(IStorageService storage, IActionSource actionSource,
            CallbackInfo callback) {
        // Does nothing unless planning is enabled or an exact request scope is active.
        if (!PlannerIntegration.planningEnabled() && ExactRequestScope.current() == null) return;

        var inventory = storage.getInventory();
        var infiniteState = (InfinitePlanningInventory) this;
        if (aelis$stock != null) {
            // The bypass setting is read once here, and the result also governs how
            // aelis$available treats Long.MAX_VALUE amounts for the rest of this state's life.
            aelis$reconciledSentinels = Config.ENABLE_INFINITE_STORAGE_LIMIT_BYPASS.get();
            if (aelis$reconciledSentinels && !aelis$stock.sentinels().isEmpty()) {
                // Each sentinel key is first set to Long.MAX_VALUE in list, then
                // InfiniteStorageSupport gets list along with the infinite keys.
                for (var key : aelis$stock.sentinels()) list.set(key, Long.MAX_VALUE);
                InfiniteStorageSupport.capturePlanningSnapshot(
                        list,
                        inventory,
                        actionSource,
                        infiniteState.valdedex$infiniteKeys());
            }
            // On the snapshot path reservations are only recorded, not subtracted from list, since
            // stock reads go through aelis$available.
            aelis$reserved = ManualCraftingInventoryLock.snapshotReservations(inventory);
            return;
        }
        InfiniteStorageSupport.capturePlanningSnapshot(
                list,
                inventory,
                actionSource,
                infiniteState.valdedex$infiniteKeys());
        // Without a snapshot, reservations are taken straight out of the copied list after the
        // infinite-storage capture.
        ManualCraftingInventoryLock.subtractReservations(inventory, list);
    }

    @Unique
    private long aelis$available(AEKey key, long amount) {
        // A sentinel amount is replaced by list's current value for the key. Reservations are then
        // subtracted and the result is floored at zero: 10 stored with 4 reserved gives 6, and
        // with 15 reserved it gives 0.
        if (amount == Long.MAX_VALUE && aelis$reconciledSentinels) amount = this.list.get(key);
        return Math.max(
                0L,
                amount - this.aelis$reserved.getOrDefault(key, 0L));
    }

    @Inject(method = "simulateExtractParent", at = @At("HEAD"), cancellable = true)
    private void aelis$readStock(AEKey key, long limit, CallbackInfoReturnable<Long> callback) {
        if (aelis$stock != null) {
            // Never reports more than the caller asked for: with limit 8 and 6 available, the
            // answer is 6.
            callback.setReturnValue(
                    Math.min(limit, aelis$available(key, aelis$stock.amount(key))));
        }
    }

    @Inject(method = "findFuzzyParent", at = @At("HEAD"), cancellable = true)
    private void aelis$readVariants(AEKey key, CallbackInfoReturnable<Iterable<AEKey>> callback) {
        if (aelis$stock != null) {
            // Guava's filter and transform build lazy views, so availability is worked out only
            // when the caller iterates. Variants whose available amount drops to zero are hidden.
            var visible = Iterables.filter(aelis$stock.variants(key),
                    entry -> aelis$available(entry.getKey(), entry.getLongValue()) > 0L);
            callback.setReturnValue(Iterables.transform(visible, Map.Entry::getKey));
        }
    }
}
