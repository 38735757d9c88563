/*
 * Schedules automatic transfers between an enhanced interface's grid storage, its own stock slots
 * and the six neighbouring blocks, and returns how long to wait before the next tick. Each tick
 * first tries to flush the shared pending buffer to the grid, and no input or output run happens
 * while a stack stays there. Input runs pull from neighbour faces into grid storage, and output
 * runs push stock slots out through the faces chosen for each slot. Both runs take faces in turn,
 * and each run starts just after the face that last moved something. Per-slot face masks are tied
 * to the slot's configured key and are saved with the settings and the buffer.
 */
package com.valdedex.devices.bus;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.util.Platform;

import com.valdedex.devices.TransferSettings;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceBlockEntity;

import java.util.Arrays;
import java.util.function.BiPredicate;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public final class InterfaceAutomation {
    /**
     * The order of this array is the Direction ordinal order, so bit i of any face mask means the
     * local direction with ordinal i.
     */
    private static final Direction[] SIDES = Direction.values();
    private static final String SLOT_OUTPUTS = "valdedex:slot_output_faces";

    private final EnhancedInterfaceBlockEntity owner;
    private final IActionSource source;
    /**
     * This buffer is shared with every AdjacentTransfers created here, and tick treats a stack
     * left in it as blocking all other runs until it reaches the grid.
     */
    private final BusTransferBuffer pending;
    /**
     * Entries are indexed by the rotated world side, not the local face, and are created lazily in
     * transfer.
     */
    private final AdjacentTransfers[] neighbors = new AdjacentTransfers[SIDES.length];
    /**
     * Each slot has a six-bit mask of local faces, and outputKeys holds the config key recorded
     * when that mask was set, or null once it is cleared.
     */
    private final byte[] slotOutputs;
    private final AEKey[] outputKeys;
    /**
     * This is the union of all slot masks, and updateOutputFaces recomputes it after any change.
     */
    private int outputFaces;

    /**
     * These are game-time ticks when the next input, output or buffer-flush attempt is due, and
     * zero means the next tick.
     */
    private long inputDue;
    private long outputDue;
    private long recoveryDue;
    /**
     * These are the round-robin start points for the next face scan in each direction and for the
     * next output slot scan.
     */
    private int inputFace;
    private int outputFace;
    private int outputSlot;
    // Bit 1: the last input run moved something; bit 2: the last output run moved something.
    private int active;

    private TransferSettings settings = TransferSettings.DEFAULT;

    public InterfaceAutomation(EnhancedInterfaceBlockEntity owner, IActionSource source, int slots) {
        this.owner = owner;
        this.source = source;
        pending = new BusTransferBuffer(() -> owner, owner::saveChanges);
        slotOutputs = new byte[slots];
        outputKeys = new AEKey[slots];
    }

    public TransferSettings settings() {
        return settings;
    }

    public int active() {
        return active;
    }

    public int outputFaces() {
        return outputFaces;
    }

    public int outputFaces(int slot) {
        return slotOutputs[slot];
    }

    /**
     * Resetting outputDue and alerting the grid's tick manager lets a newly chosen face be served
     * on the next tick instead of after the current delay.
     */
    public void setOutputFaces(int slot, int faces) {
        slotOutputs[slot] = (byte) faces;
        outputKeys[slot] = faces == 0 ? null : owner.getConfig().getKey(slot);
        updateOutputFaces();
        outputDue = 0;
        owner.saveChanges();
        owner.getMainNode().ifPresent((grid, node) -> grid.getTickManager().alertDevice(node));
    }

    /**
     * A slot whose configured key has changed since its mask was set loses its mask, so outputs
     * never follow a different key. Slots with no recorded key are left alone.
     */
    public void clearChangedOutputs() {
        for (int slot = 0; slot < slotOutputs.length; slot++) {
            if (outputKeys[slot] != null && !outputKeys[slot].equals(owner.getConfig().getKey(slot))) {
                slotOutputs[slot] = 0;
                outputKeys[slot] = null;
            }
        }
        updateOutputFaces();
    }

    private void updateOutputFaces() {
        outputFaces = 0;
        for (var faces : slotOutputs) {
            outputFaces |= faces;
        }
        // With no output faces left, the output-working bit is dropped so the status does not keep
        // reporting output.
        if (outputFaces == 0) {
            active &= ~2;
        }
    }

    public void configure(TransferSettings settings) {
        this.settings = settings;
        // Zeroing every due time makes both runs and any flush fire on the very next tick under
        // the new settings.
        inputDue = outputDue = recoveryDue = 0;
        active = 0;
    }

    public boolean hasWork() {
        return settings.inputs() != 0 || outputFaces != 0 || pending.available() > 0;
    }

    public int tick(
            ServerLevel level,
            IGrid grid,
            GenericInternalInventory stock,
            BiPredicate<Integer, AEKey> configured) {
        var time = level.getGameTime();
        if (pending.hasStack()) {
            active = 0;
            // The buffer holds a stack but reports nothing available, so there is nothing to retry
            // and the largest delay is returned.
            if (pending.available() <= 0) {
                return Integer.MAX_VALUE;
            }
            // Flushing is tried at most once per input probe interval, with no amount limit.
            if (time >= recoveryDue) {
                pending.flushToNetwork(grid.getStorageService().getInventory(), source, Long.MAX_VALUE);
                recoveryDue = time + settings.inputProbe();
            }
            if (pending.hasStack()) {
                return (int) Math.max(1, recoveryDue - time);
            }
        }

        // The result starts at the largest possible delay and is lowered to the earliest due time.
        // For example, at time 100 with inputDue 120 and outputDue 105, the method returns 5.
        long next = time + Integer.MAX_VALUE;
        if (settings.inputs() != 0) {
            if (time >= inputDue) {
                var moved = transfer(true, level, grid, stock, configured);
                // This keeps the output bit and sets the input bit from this run. For example,
                // with active at 2 and a successful move, active becomes 3.
                active = active & 2 | (moved ? 1 : 0);
                // A run that moved something waits the shorter work interval, and an idle run
                // backs off to the probe interval.
                inputDue = time + (moved ? settings.inputWork() : settings.inputProbe());
            }
            next = Math.min(next, inputDue);
        }
        // Output is skipped when the input run just left a stack in the buffer.
        if (!pending.hasStack() && outputFaces != 0) {
            if (time >= outputDue) {
                var moved = transfer(false, level, grid, stock, configured);
                active = active & 1 | (moved ? 2 : 0);
                outputDue = time + (moved ? settings.outputWork() : settings.outputProbe());
            }
            next = Math.min(next, outputDue);
        }
        // Anything left available in the buffer caps the delay at one input probe, so the next
        // flush comes soon.
        if (pending.available() > 0) {
            next = Math.min(next, time + settings.inputProbe());
        }
        return (int) Math.max(1, next - time);
    }

    private boolean transfer(
            boolean input,
            ServerLevel level,
            IGrid grid,
            GenericInternalInventory stock,
            BiPredicate<Integer, AEKey> configured) {
        // Up to six local faces are scanned, starting at the saved index. Faces missing from the
        // mask, or whose neighbouring position is not ticking, are skipped. For example, with
        // start 4 and a mask holding bits 1 and 5, face 5 is tried first, and if it moves
        // something the next scan starts at 0.
        var start = input ? inputFace : outputFace;
        var faces = input ? settings.inputs() : outputFaces;
        var orientation = owner.getOrientation();
        for (var step = 0; step < SIDES.length; step++) {
            var index = (start + step) % SIDES.length;
            if ((faces & (1 << index)) == 0) {
                continue;
            }
            var side = orientation.rotate(SIDES[index]);
            var pos = owner.getBlockPos().relative(side);
            if (!Platform.areBlockEntitiesTicking(level, pos)) {
                continue;
            }
            var neighbor = neighbors[side.ordinal()];
            if (neighbor == null) {
                neighbors[side.ordinal()] = neighbor = new AdjacentTransfers(
                        level,
                        owner.getBlockPos(),
                        side,
                        source,
                        pending);
            }
            var moved = input
                    ? neighbor.pull(grid.getStorageService().getInventory(), Long.MAX_VALUE, 1, type -> true, key -> true)
                    : eject(neighbor, stock, configured, 1 << index);
            // A stack left in the buffer also ends the scan and advances the start, even when
            // nothing moved, so tick can flush it first.
            if (moved || pending.hasStack()) {
                if (input) {
                    inputFace = (index + 1) % SIDES.length;
                } else {
                    outputFace = (index + 1) % SIDES.length;
                }
                return moved;
            }
        }
        return false;
    }

    /**
     * Slots are scanned from outputSlot. A slot qualifies when its mask has this face bit, it
     * holds a stack, and the predicate accepts its key, and then its whole amount is offered to
     * the neighbour. Stock slot indices are used directly on slotOutputs, so stock must not have
     * more slots than were given to the constructor.
     */
    private boolean eject(
            AdjacentTransfers neighbor,
            GenericInternalInventory stock,
            BiPredicate<Integer, AEKey> configured,
            int faceBit) {
        for (var offset = 0; offset < stock.size(); offset++) {
            var slot = (outputSlot + offset) % stock.size();
            if ((slotOutputs[slot] & faceBit) != 0
                    && stock.getStack(slot) instanceof GenericStack stack
                    && configured.test(slot, stack.what())) {
                var moved = neighbor.eject(stock, slot, stack.what(), stack.amount());
                if (moved > 0 || pending.hasStack()) {
                    outputSlot = (slot + 1) % stock.size();
                    return moved > 0;
                }
            }
        }
        return false;
    }

    public void write(CompoundTag tag, HolderLookup.Provider registries) {
        settings.write(tag);
        // The key is removed when no faces are set, so a reused tag does not keep an old mask
        // array.
        if (outputFaces != 0) {
            tag.putByteArray(SLOT_OUTPUTS, Arrays.copyOf(slotOutputs, slotOutputs.length));
        } else {
            tag.remove(SLOT_OUTPUTS);
        }
        pending.write(tag, registries);
    }

    /**
     * Saved masks are trimmed to six bits. A slot past the end of the saved array, including every
     * slot when none was saved, takes the legacy eject faces instead. Slots with no configured key
     * get an empty mask.
     */
    public void read(CompoundTag tag, HolderLookup.Provider registries) {
        configure(TransferSettings.read(tag));
        var saved = tag.getByteArray(SLOT_OUTPUTS);
        var legacy = TransferSettings.legacyEjectFaces(tag);
        for (var slot = 0; slot < slotOutputs.length; slot++) {
            var key = owner.getConfig().getKey(slot);
            var faces = slot < saved.length ? saved[slot] & 0x3F : legacy;
            slotOutputs[slot] = (byte) (key == null ? 0 : faces);
            outputKeys[slot] = faces == 0 ? null : key;
        }
        updateOutputFaces();
        pending.read(tag, registries);
    }
}
