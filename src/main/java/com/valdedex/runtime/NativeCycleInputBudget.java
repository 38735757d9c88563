/*
 * Bounds how many crafts of a pattern may run from a stock and takes one craft's inputs at a time.
 * The constructor reduces the pattern's input slots to a lowest and highest per-craft cost for
 * each protected key. limit() checks those costs against the current step's scheduled inputs, or
 * divides the consumable stock by them. allocateOne() pulls one craft's inputs through a guarded
 * inventory and puts them back into the source when the dispatch check rejects them;
 * returnUnused() puts an allocation back.
 */
package com.valdedex.runtime;

import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.execution.CraftingCpuHelper;
import appeng.crafting.inv.ICraftingInventory;
import appeng.crafting.inv.ListCraftingInventory;

import com.valdedex.api.AelisCycleExecutionPlan;
import com.valdedex.api.AelisCycleRuntimeController;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.ArrayList;
import java.util.Set;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class NativeCycleInputBudget {

    private final Cost[] costs;

    public NativeCycleInputBudget(IPatternDetails pattern, Set<AEKey> protectedKeys) {
        var costs = new ArrayList<Cost>();
        for (var key : protectedKeys) {
            long minimum = 0;
            long maximum = 0;
            for (var slot : pattern.getInputs()) {
                // For options that fuzzy-match the key, most is the largest amount; least is the
                // smallest, with a non-exact variant or a non-matching option counting as 0. For
                // example, options {key x2, variant x3} give most 3 and least 0, while {key x2}
                // alone gives 2 and 2.
                long least = Long.MAX_VALUE;
                long most = 0;
                for (var option : slot.getPossibleInputs()) {
                    if (key.fuzzyEquals(option.what(), FuzzyMode.IGNORE_ALL)) {
                        most = Math.max(most, option.amount());
                        least = Math.min(least, key.equals(option.what()) ? option.amount() : 0);
                    } else {
                        least = 0;
                    }
                }
                // A slot with no fuzzy match adds nothing, so its least, still at Long.MAX_VALUE,
                // is never used.
                if (most == 0) {
                    continue;
                }
                // Each slot's bounds are scaled by its multiplier: least 2, most 2 and multiplier
                // 4 add 8 to both totals.
                try {
                    maximum = Math.addExact(maximum, Math.multiplyExact(most, slot.getMultiplier()));
                    minimum = Math.addExact(minimum, Math.multiplyExact(least, slot.getMultiplier()));
                } catch (ArithmeticException oversized) {
                    // On overflow the key costs the most possible and has no fixed amount, and the
                    // remaining slots are skipped.
                    maximum = Long.MAX_VALUE;
                    minimum = 0;
                    break;
                }
            }
            // Keys that no slot can consume get no Cost.
            if (maximum > 0) {
                costs.add(new Cost(key, minimum, maximum));
            }
        }
        this.costs = costs.toArray(Cost[]::new);
    }

    public long limit(
            AelisCycleRuntimeController runtime,
            @Nullable AelisCycleExecutionPlan.Step step,
            KeyCounter stock) {
        // Without a step the only bound comes from stock; with a step it starts at the runtime's
        // remaining crafts.
        long limit = step == null ? Long.MAX_VALUE : runtime.remainingCrafts();
        int matched = 0;
        for (var cost : costs) {
            var scheduled = step == null
                    ? null
                    : step.inputsPerCraft().get(cost.key);
            if (scheduled != null) {
                // A scheduled key must have one fixed cost equal to the scheduled per-craft
                // amount; a range or a different amount gives 0.
                if (cost.maximum != scheduled || cost.minimum != scheduled) {
                    return 0;
                }
                // Any nonzero stock of a different fuzzy variant of a scheduled key also gives 0.
                for (var variant : stock.findFuzzy(cost.key, FuzzyMode.IGNORE_ALL)) {
                    if (variant.getLongValue() > 0 && !cost.key.equals(variant.getKey())) {
                        return 0;
                    }
                }
                matched++;
            } else {
                var available = runtime.maximumConsumableAmount(cost.key, stock.get(cost.key));
                // Unscheduled keys allow floor(available / maximum) crafts: 10 consumable at a
                // maximum of 3 allows 3.
                limit = Math.min(limit, available / cost.maximum);
            }
        }
        // Every scheduled input must have matched a protected cost; otherwise no craft is allowed.
        return step != null && matched != step.inputsPerCraft().size() ? 0 : limit;
    }

    @Nullable
    public static ListCraftingInventory allocateOne(
            AelisCycleRuntimeController runtime,
            AEKey definition,
            IPatternDetails pattern,
            ListCraftingInventory source,
            Level level) {
        var guarded = AelisCycleDispatch.inventory(runtime, definition, source);
        if (guarded == null) {
            return null;
        }
        // The two fresh KeyCounters only collect side results that this method does not read.
        var inputs = CraftingCpuHelper.extractPatternInputs(pattern, guarded, level, new KeyCounter(), new KeyCounter());
        if (inputs == null) {
            return null;
        }
        var step = runtime.currentStep().orElse(null);
        // The one-craft check runs only when the current step is for this definition and schedules
        // inputs.
        if (step != null
                && step.patternDefinition().equals(definition)
                && !step.inputsPerCraft().isEmpty()) {
            try {
                if (AelisCycleDispatch.dispatchedCrafts(runtime, definition, inputs) != 1) {
                    // Extracted inputs go back into the original source, not the guarded view,
                    // before null is returned.
                    CraftingCpuHelper.reinjectPatternInputs(source, inputs);
                    return null;
                }
            } catch (IllegalStateException invalid) {
                CraftingCpuHelper.reinjectPatternInputs(source, inputs);
                return null;
            }
        }
        // The per-slot counters are merged into one flat allocation.
        var result = new Allocation();
        for (var slot : inputs) {
            result.list.addAll(slot);
        }
        return result;
    }

    public static void returnUnused(ListCraftingInventory allocation, ListCraftingInventory source) {
        for (var entry : allocation.list) {
            // Each entry is inserted for real, not simulated.
            source.insert(entry.getKey(), entry.getLongValue(), Actionable.MODULATE);
        }
    }

    private record Cost(AEKey key, long minimum, long maximum) {}

    /**
     * Allocation uses a listener that ignores every change.
     */
    static final class Allocation extends ListCraftingInventory {
        private Allocation() {
            super(key -> {});
        }
    }
}
