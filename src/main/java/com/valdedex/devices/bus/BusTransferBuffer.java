/*
 * Holds the single stack in flight between an extraction and an insertion, saved with the bus so
 * an interrupted move is recorded. Each external call is bracketed by two saves: first the attempt
 * is marked unconfirmed with a stage name, then, once the call returns, the pending stack is
 * updated and the mark cleared. If the call throws, the mark stays, the case is logged, and
 * available() reports zero, so no later delivery touches that stack. The record is written to the
 * bus's saved tag and, when the bus is dismantled, to the dropped item's custom data.
 */
package com.valdedex.devices.bus;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.parts.automation.IOBusPart;
import appeng.util.SettingsFrom;

import com.valdedex.runtime.AelisPlanningLog;

import java.util.function.Function;
import java.util.function.LongUnaryOperator;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

final class BusTransferBuffer {
    private static final String TAG = "valdedex:pending_transfer";
    private static final String UNCONFIRMED = "valdedex:unconfirmed_transfer";
    private static final String STAGE = "valdedex:unconfirmed_stage";

    /**
     * owner supplies the level and position for log lines and registry access; save marks the host
     * for saving.
     */
    private final Supplier<BlockEntity> owner;
    private final Runnable save;
    @Nullable
    private GenericStack pending;
    private long unconfirmed;
    private String stage = "";

    BusTransferBuffer(IOBusPart bus) {
        this(bus::getBlockEntity, () -> bus.getHost().markForSave());
    }

    BusTransferBuffer(Supplier<BlockEntity> owner, Runnable save) {
        this.owner = owner;
        this.save = save;
    }

    boolean hasStack() {
        return pending != null;
    }

    long available() {
        // Nothing can be delivered while an attempt is unconfirmed.
        return pending != null && unconfirmed == 0 ? pending.amount() : 0;
    }

    @Nullable
    <T> T extract(AEKey what, long limit, Supplier<T> operation, Function<T, GenericStack> result) {
        pending = new GenericStack(what, limit);
        unconfirmed = limit;
        stage = "extract";
        save.run();
        T extracted;
        try {
            extracted = operation.get();
        } catch (RuntimeException | LinkageError failure) {
            logUnconfirmed(failure);
            return null;
        }
        pending = result.apply(extracted);
        unconfirmed = 0;
        stage = "";
        save.run();
        return extracted;
    }

    void quarantineUnexpectedKey() {
        // Freezes the remaining stack as unconfirmed. It does nothing when nothing is pending or
        // an attempt is already open.
        if (pending == null || unconfirmed != 0) {
            return;
        }
        unconfirmed = pending.amount();
        stage = "unexpected_key";
        save.run();
        logUnconfirmed(null);
    }

    private void logUnconfirmed(@Nullable Throwable failure) {
        BlockEntity block = owner.get();
        var level = block.getLevel();
        AelisPlanningLog.warn(
                "Enhanced device at {} {} has {} x {}, {} attempt of {} requires reconciliation",
                level.dimension().location(), block.getBlockPos(), pending.amount(), pending.what(), stage,
                unconfirmed, failure);
    }

    /**
     * Offers up to limit of the available stock to insert, which returns how much it accepted, and
     * keeps the remainder: with 100 pending, limit 30 and 25 accepted, 75 stays. Returns zero
     * without calling insert when nothing is available.
     */
    long deliver(long limit, LongUnaryOperator insert) {
        long attempt = Math.min(limit, available());
        if (attempt <= 0) {
            return 0;
        }
        var stack = this.pending;
        unconfirmed = attempt;
        stage = "insert";
        save.run();
        long inserted;
        try {
            inserted = BusTransfer.bounded(insert.applyAsLong(attempt), attempt);
        } catch (RuntimeException | LinkageError failure) {
            logUnconfirmed(failure);
            return 0;
        }
        pending = inserted == stack.amount()
                ? null
                : new GenericStack(stack.what(), stack.amount() - inserted);
        unconfirmed = 0;
        stage = "";
        save.run();
        return inserted;
    }

    /**
     * Returns true only if some amount reached the network.
     */
    boolean flushToNetwork(MEStorage network, IActionSource source, long limit) {
        var stack = this.pending;
        if (stack == null) {
            return false;
        }
        return deliver(limit, amount -> network.insert(stack.what(), amount, Actionable.MODULATE, source)) > 0;
    }

    void write(CompoundTag tag, HolderLookup.Provider registries) {
        if (pending != null) {
            tag.put(TAG, GenericStack.writeTag(registries, pending));
            // The unconfirmed amount and stage are written only while an attempt is open.
            if (unconfirmed > 0) {
                tag.putLong(UNCONFIRMED, unconfirmed);
                tag.putString(STAGE, stage);
            }
        }
    }

    void read(CompoundTag tag, HolderLookup.Provider registries) {
        var stack = GenericStack.readTag(registries, tag.getCompound(TAG));
        pending = stack == null || stack.amount() <= 0 ? null : stack;
        // The stored unconfirmed amount is clamped to 0..pending amount, so 500 with 200 pending
        // reads as 200.
        unconfirmed = pending == null ? 0 : Math.clamp(tag.getLong(UNCONFIRMED), 0L, pending.amount());
        stage = unconfirmed == 0 ? "" : tag.getString(STAGE);
    }

    void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder) {
        if (mode != SettingsFrom.DISMANTLE_ITEM || !hasStack()) {
            return;
        }
        // Merges into the builder's existing custom data instead of replacing it.
        var tag = builder.build().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        write(tag, owner.get().getLevel().registryAccess());
        builder.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    void importSettings(SettingsFrom mode, DataComponentMap input) {
        // Restores only when the bus is dismantled to an item, only on the server, and only when
        // custom data is present.
        if (mode != SettingsFrom.DISMANTLE_ITEM || owner.get().getLevel().isClientSide()
                || !(input.get(DataComponents.CUSTOM_DATA) instanceof CustomData data)) {
            return;
        }
        read(data.copyTag(), owner.get().getLevel().registryAccess());
        if (hasStack()) {
            save.run();
        }
    }
}
