/*
 * Moves stacks between an ME network or a bus's own stock and the block on one face of the bus,
 * staging every in-flight amount in a shared BusTransferBuffer. pull imports from the neighbour
 * into the network through its generic internal inventory, then its item handler, then its fluid
 * handler. eject pushes one stock slot outward through the neighbour's generic inventory or
 * through an export facade. Each move simulates both ends, extracts into the buffer, delivers to
 * the destination and returns any leftover to its source. Capability caches and the export facade
 * are built on first use and kept for later calls.
 */
package com.valdedex.devices.bus;

import appeng.api.AECapabilities;
import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.behaviors.StackExportStrategy;
import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.parts.automation.StackWorldBehaviors;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

final class AdjacentTransfers {
    private final ServerLevel level;
    private final BlockPos target;
    private final Direction face;
    private final IActionSource source;
    /**
     * Shared staging buffer; while it still holds a stack after a move, pull stops early, because
     * that amount could not be put back or its outcome is unconfirmed.
     */
    private final BusTransferBuffer pending;
    @Nullable
    private BlockCapabilityCache<GenericInternalInventory, Direction> genericCache;
    @Nullable
    private BlockCapabilityCache<IItemHandler, Direction> itemCache;
    @Nullable
    private BlockCapabilityCache<IFluidHandler, Direction> fluidCache;
    @Nullable
    private StackExportStrategy exportStrategy;

    AdjacentTransfers(ServerLevel level, BlockPos owner, Direction side, IActionSource source,
            BusTransferBuffer pending) {
        this.level = level;
        // The neighbour is the block on the bus's side, and its capabilities are queried from the
        // face that points back at the bus.
        this.target = owner.relative(side);
        this.face = side.getOpposite();
        this.source = source;
        this.pending = pending;
    }

    private <T> BlockCapabilityCache<T, Direction> cache(BlockCapability<T, Direction> capability) {
        return BlockCapabilityCache.create(capability, level, target, face);
    }

    /**
     * Imports from the neighbour into the network until limit units or transfers slot moves are
     * spent, and returns true if anything moved. A slot uses up a transfer only when it moved a
     * positive amount: with limit 64 and transfers 2, moving 10 and then 20 leaves remaining at 34
     * and no transfers, so the scan ends. enabled gates key types and filter gates individual
     * keys.
     */
    boolean pull(MEStorage network, long limit, int transfers, Predicate<AEKeyType> enabled, Predicate<AEKey> filter) {
        this.genericCache = genericCache == null ? cache(AECapabilities.GENERIC_INTERNAL_INV) : genericCache;
        GenericInternalInventory generic = genericCache.getCapability();
        long remaining = limit;
        if (generic != null && generic.canExtract()) {
            for (int slot = 0, slots = generic.size(); slot < slots && remaining > 0 && transfers > 0; slot++) {
                AEKey what = generic.getKey(slot);
                if (what == null || !enabled.test(what.getType()) || !filter.test(what)) {
                    continue;
                }
                long moved = importGeneric(generic, slot, what, remaining, network);
                // A stack still in the buffer means a leftover could not be returned or an
                // operation threw, so the method stops before a new extract can overwrite it.
                if (pending.hasStack()) {
                    return remaining < limit || moved > 0;
                }
                if (moved > 0) {
                    remaining -= moved;
                    transfers--;
                }
            }
        }

        // Item and fluid handlers are tried only for types the generic inventory does not support,
        // so a type it handles is not read a second time through another capability.
        if (remaining > 0 && transfers > 0 && enabled.test(AEKeyType.items())
                && (generic == null || !generic.isSupportedType(AEKeyType.items()))) {
            this.itemCache = itemCache == null ? cache(Capabilities.ItemHandler.BLOCK) : itemCache;
            IItemHandler items = itemCache.getCapability();
            if (items != null) {
                for (int slot = 0, slots = items.getSlots(); slot < slots && remaining > 0 && transfers > 0; slot++) {
                    AEItemKey what = AEItemKey.of(items.getStackInSlot(slot));
                    if (what == null || !filter.test(what)) {
                        continue;
                    }
                    // Item and fluid handlers take int amounts, so the budget is capped at
                    // Integer.MAX_VALUE.
                    long moved = importItem(items, slot, what, (int) Math.min(remaining, Integer.MAX_VALUE), network);
                    if (pending.hasStack()) {
                        return remaining < limit || moved > 0;
                    }
                    if (moved > 0) {
                        remaining -= moved;
                        transfers--;
                    }
                }
            }
        }

        if (remaining > 0 && transfers > 0 && enabled.test(AEKeyType.fluids())
                && (generic == null || !generic.isSupportedType(AEKeyType.fluids()))) {
            this.fluidCache = fluidCache == null ? cache(Capabilities.FluidHandler.BLOCK) : fluidCache;
            IFluidHandler fluids = fluidCache.getCapability();
            if (fluids != null) {
                for (int tank = 0, tanks = fluids.getTanks(); tank < tanks && remaining > 0 && transfers > 0; tank++) {
                    AEFluidKey what = AEFluidKey.of(fluids.getFluidInTank(tank));
                    if (what == null || !filter.test(what)) {
                        continue;
                    }
                    long moved = importFluid(fluids, what, (int) Math.min(remaining, Integer.MAX_VALUE), network);
                    if (pending.hasStack()) {
                        return remaining < limit || moved > 0;
                    }
                    if (moved > 0) {
                        remaining -= moved;
                        transfers--;
                    }
                }
            }
        }
        return remaining < limit;
    }

    /**
     * Pushes up to amount of what from the given stock slot to the neighbour and returns how much
     * arrived. Whatever the destination refuses after extraction is inserted back into the same
     * stock slot.
     */
    long eject(GenericInternalInventory stock, int slot, AEKey what, long amount) {
        this.genericCache = genericCache == null ? cache(AECapabilities.GENERIC_INTERNAL_INV) : genericCache;
        GenericInternalInventory generic = genericCache.getCapability();
        // The neighbour's generic inventory is used directly only when it supports this key.
        // Otherwise the move goes through the export facade, which is created once and reused.
        boolean nativeSlot = generic != null && generic.isSupportedType(what);
        if (!nativeSlot && exportStrategy == null) {
            exportStrategy = StackWorldBehaviors.createExportFacade(level, target, face);
        }

        // The facade path caps the offer at Integer.MAX_VALUE, while the generic path offers the
        // full long amount.
        long offered = nativeSlot ? amount : Math.min(Integer.MAX_VALUE, amount);
        long accepts = nativeSlot
                ? BusTransfer.insert(generic, what, offered, Actionable.SIMULATE)
                : BusTransfer.bounded(exportStrategy.push(what, offered, Actionable.SIMULATE), offered);
        if (accepts <= 0) {
            return 0;
        }

        // Only the simulated acceptance is taken from stock. An extraction of zero maps to null,
        // which leaves the buffer empty.
        pending.extract(
                what,
                accepts,
                () -> stock.extract(slot, what, accepts, Actionable.MODULATE),
                taken -> taken > 0 ? new GenericStack(what, taken) : null);
        long moved = nativeSlot
                ? BusTransfer.deliver(generic, pending, what, accepts, -1)
                : pending.deliver(accepts, count -> exportStrategy.push(what, count, Actionable.MODULATE));
        // Any remainder goes back to the origin slot; whatever the stock refuses stays in the
        // buffer.
        pending.deliver(pending.available(), count -> stock.insert(slot, what, count, Actionable.MODULATE));
        return moved;
    }

    /**
     * Moves one generic slot into the network. The request is capped by the slot's amount,
     * extraction is simulated, and the network's simulated acceptance then fixes how much is
     * really taken. For example, with a slot of 50, limit 32, a simulated extract of 32 and a
     * network that accepts 20, exactly 20 is extracted and inserted.
     */
    private long importGeneric(GenericInternalInventory adjacent, int slot, AEKey what, long limit, MEStorage network) {
        long request = Math.min(limit, adjacent.getAmount(slot));
        if (request <= 0) {
            return 0;
        }

        long available = BusTransfer.bounded(adjacent.extract(slot, what, request, Actionable.SIMULATE), request);
        long accepted = BusTransfer.insert(network, what, available, Actionable.SIMULATE, source);
        if (accepted == 0) {
            return 0;
        }

        Long extracted = pending.extract(
                what,
                accepted,
                () -> adjacent.extract(slot, what, accepted, Actionable.MODULATE),
                amount -> amount > 0 ? new GenericStack(what, amount) : null);
        // Null means the extraction threw. The buffer then keeps the amount marked unconfirmed,
        // and the caller sees hasStack() and stops.
        if (extracted == null) {
            return 0;
        }

        long inserted = insertIntoNetwork(network, what, accepted);
        if (pending.available() > 0) {
            // Network leftovers go back to the neighbour, trying the original slot first and then
            // any other slot with room for this key.
            BusTransfer.deliver(adjacent, pending, what, pending.available(), slot);
        }
        return inserted;
    }

    /**
     * Item-handler counterpart of importGeneric. The simulated extract must match the expected
     * key, which also rejects an empty slot.
     */
    private long importItem(IItemHandler adjacent, int slot, AEItemKey what, int limit, MEStorage network) {
        ItemStack simulated = adjacent.extractItem(slot, limit, true);
        if (!what.matches(simulated)) {
            return 0;
        }
        long accepted = BusTransfer.insert(network, what, Math.min(limit, simulated.getCount()), Actionable.SIMULATE,
                source);
        if (accepted == 0) {
            return 0;
        }

        ItemStack taken = pending.extract(what, accepted,
                () -> adjacent.extractItem(slot, (int) accepted, false),
                stack -> stack.isEmpty() ? null : new GenericStack(AEItemKey.of(stack), stack.getCount()));
        if (taken == null || taken.isEmpty()) {
            return 0;
        }

        AEItemKey actual = AEItemKey.of(taken);
        // If the real extraction produced a different item than the simulation, nothing enters the
        // network and the whole stack is returned to the neighbour instead.
        long inserted = what.equals(actual) ? insertIntoNetwork(network, what, accepted) : 0;
        if (pending.available() > 0) {
            returnItems(adjacent, slot, actual);
            // Leftovers try the origin slot first and then every other slot, stopping once the
            // buffer is empty.
            for (int other = 0, slots = adjacent.getSlots(); other < slots && pending.available() > 0; other++) {
                if (other != slot) {
                    returnItems(adjacent, other, actual);
                }
            }
        }
        // Any part of an unexpected stack that could not be returned is frozen and logged, not
        // offered to later transfers.
        if (!what.equals(actual)) {
            pending.quarantineUnexpectedKey();
        }
        return inserted;
    }

    /**
     * Drains by fluid stack, not by tank index; the tank only decided which fluid to ask for.
     */
    private long importFluid(IFluidHandler adjacent, AEFluidKey what, int limit, MEStorage network) {
        FluidStack simulated = adjacent.drain(what.toStack(limit), IFluidHandler.FluidAction.SIMULATE);
        if (simulated.isEmpty() || !what.matches(simulated)) {
            return 0;
        }
        long accepted = BusTransfer.insert(network, what, Math.min(limit, simulated.getAmount()), Actionable.SIMULATE,
                source);
        if (accepted == 0) {
            return 0;
        }

        FluidStack taken = pending.extract(
                what,
                accepted,
                () -> adjacent.drain(what.toStack((int) accepted), IFluidHandler.FluidAction.EXECUTE),
                stack -> stack.isEmpty() ? null : new GenericStack(AEFluidKey.of(stack), stack.getAmount()));
        if (taken == null || taken.isEmpty()) {
            return 0;
        }

        AEFluidKey actual = AEFluidKey.of(taken);
        long inserted = what.equals(actual) ? insertIntoNetwork(network, what, accepted) : 0;
        // Leftovers are filled back into the handler as copies of the stack actually taken, not as
        // the expected key.
        pending.deliver(Integer.MAX_VALUE,
                amount -> adjacent.fill(taken.copyWithAmount((int) amount), IFluidHandler.FluidAction.EXECUTE));
        if (!what.equals(actual)) {
            pending.quarantineUnexpectedKey();
        }
        return inserted;
    }

    private long insertIntoNetwork(MEStorage network, AEKey what, long limit) {
        return pending.deliver(limit, count -> network.insert(what, count, Actionable.MODULATE, source));
    }

    private void returnItems(IItemHandler adjacent, int slot, AEItemKey what) {
        // insertItem returns the part it did not accept, so the count inserted is count minus that
        // remainder; offering 10 with 3 returned reports 7.
        pending.deliver(Integer.MAX_VALUE, count -> count - adjacent
                .insertItem(slot, what.toStack((int) count), false)
                .getCount());
    }
}
