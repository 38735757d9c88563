package com.valdedex.api;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.ICraftingInventory;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Pushes many runs of one pattern as a single batch from a CPU's stock to a provider that takes batches. */
public final class AelisCpuBatchExecutor {
    private AelisCpuBatchExecutor() {}

    /** Told of a batch the provider took: its runs, the outputs now awaited and any remainders. */
    @FunctionalInterface
    public interface Accounting {
        void accepted(long crafts, KeyCounter outputs, KeyCounter remainders);
    }

    /** Offers the inputs of multiplier runs; the provider calls own once it holds them. */
    @FunctionalInterface
    public interface Push {
        void push(IPatternDetails pattern, KeyCounter[] inputs, long multiplier, Runnable own);
    }

    /**
     * Takes the inputs of batch runs from the inventory and offers them. Returns the runs taken, or 0
     * when the stock is short or the provider did not take them; untaken inputs go back to the
     * inventory.
     */
    public static long tryDispatch(@Nullable AelisCycleRuntimeController controller, IPatternDetails pattern,
            ICraftingInventory inventory, KeyCounter waitingFor, Level level, long batch, IEnergyService energy,
            Push push, Accounting accounting) {
        var slots = pattern.getInputs();
        var inputs = new KeyCounter[slots.length];
        boolean[] owned = {false};
        try {
            for (int i = 0; i < slots.length; i++) {
                var template = slots[i].getPossibleInputs()[0];
                long amount = Math.multiplyExact(Math.multiplyExact(template.amount(), slots[i].getMultiplier()), batch);
                inputs[i] = new KeyCounter();
                if (inventory.extract(template.what(), amount, Actionable.SIMULATE) < amount) return 0;
                inputs[i].add(template.what(), inventory.extract(template.what(), amount, Actionable.MODULATE));
            }
            push.push(pattern, inputs, batch, () -> owned[0] = true);
        } finally {
            if (!owned[0]) {
                for (var holder : inputs) if (holder != null) for (var entry : holder) inventory.insert(entry.getKey(), entry.getLongValue(), Actionable.MODULATE);
            }
        }
        if (!owned[0]) return 0;
        var outputs = new KeyCounter();
        for (var output : pattern.getOutputs()) outputs.add(output.what(), Math.multiplyExact(output.amount(), batch));
        waitingFor.addAll(outputs);
        accounting.accepted(batch, outputs, new KeyCounter());
        return batch;
    }
}
