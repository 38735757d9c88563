/*
 * Holds a crafting CPU for a ticket by submitting a placeholder plan whose only output is one
 * paper stamped with the ticket's UUID. ticketOf recovers that ticket from a busy CPU, attach and
 * restore bind at most one requester link, and save and restore persist the link and the ended
 * flag. The lease counts as ended once it is released, its link is cancelled or done, or AE
 * reports a state change on that link; it never accepts crafted items.
 */
package com.valdedex.runtime;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.CraftingLink;
import appeng.crafting.CraftingPlan;
import appeng.me.service.CraftingService;

import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

public final class AelisCpuLease implements ICraftingRequester {
    private static final String TICKET_KEY = "valdedex:cpu_lease";
    public final UUID ticket;
    private final IGrid grid;
    private @Nullable ICraftingLink link;
    private boolean terminal;

    public AelisCpuLease(UUID ticket, IGrid grid) {
        this.ticket = Objects.requireNonNull(ticket);
        this.grid = Objects.requireNonNull(grid);
    }

    // The plan crafts a single paper tagged with the ticket, so the occupied CPU can be identified later.
    public ICraftingPlan plan(long bytes) {
        // The plan reserves the given bytes, uses no items, needs no patterns and lists the single
        // paper as emitted, so nothing has to be crafted to complete it.
        ItemStack paper = new ItemStack(Items.PAPER);
        CustomData.update(
                DataComponents.CUSTOM_DATA,
                paper,
                tag -> tag.putUUID(TICKET_KEY, ticket));

        AEItemKey key = AEItemKey.of(paper);
        KeyCounter emitted = new KeyCounter();
        emitted.add(key, 1);
        return new CraftingPlan(
                new GenericStack(key, 1),
                bytes,
                false,
                false,
                new KeyCounter(),
                emitted,
                new KeyCounter(),
                Map.of());
    }

    /**
     * Returns null unless the CPU is busy crafting paper whose custom data holds a UUID under the
     * lease key.
     */
    public static @Nullable UUID ticketOf(ICraftingCPU cpu) {
        if (!cpu.isBusy()) return null;

        CraftingJobStatus status = cpu.getJobStatus();
        if (status == null
                || !(status.crafting().what() instanceof AEItemKey item)
                || !item.is(Items.PAPER)) {
            return null;
        }

        return item.get(DataComponents.CUSTOM_DATA) instanceof CustomData data
                && data.getUnsafe().hasUUID(TICKET_KEY)
                ? data.getUnsafe().getUUID(TICKET_KEY)
                : null;
    }

    /**
     * Re-attaching the same link is allowed; a different link throws, and a null link throws
     * NullPointerException.
     */
    public void attach(ICraftingLink requesterLink) {
        if (link != null && link != requesterLink) {
            throw new IllegalStateException("AELIS lease already has a requester link: " + ticket);
        }
        link = Objects.requireNonNull(requesterLink);
    }

    /**
     * The restored link is bound to this requester and registered with the service; the ended flag
     * is OR-ed in, so restoring never clears it.
     */
    public void restore(CompoundTag saved, CraftingService service) {
        if (saved.get("link") instanceof CompoundTag linkTag) {
            var restored = new CraftingLink(linkTag, this);
            attach(restored);
            service.addLink(restored);
        }
        terminal |= saved.getBoolean("ended");
    }

    public CompoundTag save() {
        var saved = new CompoundTag();
        if (link != null) {
            var linkTag = new CompoundTag();
            link.writeToNBT(linkTag);
            saved.put("link", linkTag);
        }
        saved.putBoolean("ended", ended());
        return saved;
    }

    /**
     * Also true when the link has finished or been cancelled, even if jobStateChange was never
     * called.
     */
    public boolean ended() {
        return terminal || link != null && (link.isCanceled() || link.isDone());
    }

    /**
     * Cancels the link only while it is still live; terminal is set either way, so repeated calls
     * are harmless.
     */
    public void release() {
        if (link != null && !ended()) link.cancel();
        terminal = true;
    }

    @Override
    public @Nullable IGridNode getActionableNode() {
        return grid.getPivot();
    }

    @Override
    public ImmutableSet<ICraftingLink> getRequestedJobs() {
        // Once ended, the link is no longer reported to AE.
        return link == null || ended() ? ImmutableSet.of() : ImmutableSet.of(link);
    }

    @Override
    public long insertCraftedItems(ICraftingLink link, AEKey what, long amount, Actionable mode) {
        // Returning 0 accepts nothing, since the paper output only marks the CPU.
        return 0;
    }

    @Override
    public void jobStateChange(ICraftingLink changed) {
        // Changes on any other link are ignored.
        if (link == changed) terminal = true;
    }
}
