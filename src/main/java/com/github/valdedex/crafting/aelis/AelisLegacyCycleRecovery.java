/*
 * Re-expresses a crafting plan that contains scaled (smart-doubled) patterns as a cyclic execution
 * plan. prove unwraps every scaled pattern to its base pattern and multiplies its demand to match.
 * It builds one solver variant per base pattern from its stable observed semantics, then asks
 * AelisCyclicDemandSolver to reach the requested output from the current inventory. Under
 * PRESERVE_MINIMUM the solve repeats while seed reservations grow, for at most eight passes. The
 * result is accepted only if the solver fires each base pattern exactly as often as the unwrapped
 * demand. Any unmet condition or runtime exception, including arithmetic overflow, yields null.
 */
package com.github.valdedex.crafting.aelis;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import com.valdedex.api.AelisCycleExecutionPlan;
import com.valdedex.api.AelisCycleSeedPolicy;
import com.valdedex.config.PlannerIntegration;
import com.valdedex.runtime.SmartDoublingPatternAccess;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class AelisLegacyCycleRecovery {
    /**
     * tasks holds the pattern counts still to run outside the cycle plus the base patterns the
     * cycle covers; cyclePlan describes how the cyclic steps execute.
     */
    public record Recovery(Map<IPatternDetails, Long> tasks, AelisCycleExecutionPlan cyclePlan) {}

    private AelisLegacyCycleRecovery() {
    }

    public static Recovery prove(Map<IPatternDetails, Long> remaining, KeyCounter available,
            GenericStack output, AelisCycleSeedPolicy policy) {
        // Only plans containing at least one scaled (smart-doubled) pattern are recovered here.
        if (!PlannerIntegration.planningEnabled()
                || remaining.keySet().stream().noneMatch(pattern -> SmartDoublingPatternAccess.resolve(pattern) != null)
                || output == null || output.amount() <= 0) {
            return null;
        }

        LinkedHashMap<IPatternDetails, Long> base = new LinkedHashMap<>();
        LinkedHashMap<IPatternDetails, IPatternDetails> originals = new LinkedHashMap<>();
        try {
            for (Map.Entry<IPatternDetails, Long> entry : remaining.entrySet()) {
                IPatternDetails pattern = entry.getKey();
                long demand = entry.getValue();
                if (demand <= 0L) {
                    continue;
                }
                IPatternDetails original = pattern;
                SmartDoublingPatternAccess.Scale scale;
                // Unwraps nested scales. For example, demand 3 on a ×4 pattern whose original is a
                // ×2 pattern becomes 3·4·2 = 24 on the innermost original; several scaled forms of
                // one original add together.
                while ((scale = SmartDoublingPatternAccess.resolve(original)) != null) {
                    demand = Math.multiplyExact(demand, scale.multiplier());
                    original = scale.original();
                }
                base.merge(original, demand, Math::addExact);
                // Maps each scaled pattern to its innermost original; this is used later to split
                // leaves from cyclic patterns.
                originals.put(pattern, original);
            }

            LinkedHashMap<AEKey, List<AelisCyclicDemandSolver.Variant<AEKey, IPatternDetails>>> variants = new LinkedHashMap<>();
            for (IPatternDetails pattern : base.keySet()) {
                AelisObservedPatternSemantics.Snapshot semantics = AelisObservedPatternSemantics.captureStable(pattern);
                // The solver model needs exactly one output, one choice per input and no input
                // remainders; any other pattern aborts the whole recovery.
                if (semantics == null || semantics.outputs().size() != 1) {
                    return null;
                }
                ArrayList<AelisCyclicDemandSolver.Input<AEKey>> inputs = new ArrayList<>();
                for (AelisObservedPatternSemantics.InputSnapshot input : semantics.inputs()) {
                    if (input.possibleInputs().size() != 1 || input.remainingKeys().getFirst() != null) {
                        return null;
                    }
                    GenericStack stack = input.possibleInputs().getFirst();
                    // Per-craft input amount is the stack amount times the input multiplier, e.g.
                    // 2 × 3 = 6.
                    inputs.add(new AelisCyclicDemandSolver.Input<>(stack.what(),
                            BigInteger.valueOf(Math.multiplyExact(stack.amount(), input.multiplier()))));
                }
                GenericStack primary = semantics.outputs().getFirst();
                // Variants are grouped by output key, so alternative patterns for the same item
                // share one list.
                variants.computeIfAbsent(primary.what(), ignored -> new ArrayList<>())
                        .add(new AelisCyclicDemandSolver.Variant<>(pattern, primary.what(),
                                BigInteger.valueOf(primary.amount()), inputs));
            }

            LinkedHashMap<AEKey, BigInteger> inventory = new LinkedHashMap<>();
            for (Object2LongMap.Entry<AEKey> entry : available) {
                if (entry.getLongValue() > 0L) {
                    inventory.put(entry.getKey(), BigInteger.valueOf(entry.getLongValue()));
                }
            }

            LinkedHashMap<AEKey, BigInteger> reservations = new LinkedHashMap<>();
            // The limits are created once, so all passes share the same one-second deadline.
            AelisCyclicDemandSolver.Limits limits = new AelisCyclicDemandSolver.Limits(256, 1_000_000L,
                    System.nanoTime() + TimeUnit.SECONDS.toNanos(1L));
            for (int pass = 0; pass < 8; pass++) {
                // Each pass demands the requested output plus every seed reserved by earlier
                // passes.
                LinkedHashMap<AEKey, BigInteger> demands = new LinkedHashMap<>(reservations);
                demands.merge(output.what(), BigInteger.valueOf(output.amount()), BigInteger::add);
                AelisCyclicDemandSolver.Result<AEKey, IPatternDetails> result = AelisCyclicDemandSolver.solve(
                        new AelisCyclicDemandSolver.Problem<>(variants, demands, inventory), limits);
                if (!result.solved() || !result.plan().missing().isEmpty()
                        || result.plan().executionSchedule().isEmpty()) {
                    return null;
                }
                AelisCyclicDemandSolver.Plan<AEKey, IPatternDetails> plan = result.plan();
                ArrayList<AelisCycleExecutionPlan.Step> steps = new ArrayList<>();
                LinkedHashSet<AEKey> protectedKeys = new LinkedHashSet<>();
                for (AelisCyclicDemandSolver.ScheduleStep<AEKey, IPatternDetails> step : plan.executionSchedule()) {
                    Map<AEKey, Long> inputs = new LinkedHashMap<>();
                    step.inputsPerCraft().forEach((key, amount) -> inputs.put(key, amount.longValueExact()));
                    protectedKeys.addAll(inputs.keySet());
                    steps.add(new AelisCycleExecutionPlan.Step(step.id().getDefinition(),
                            step.firings().longValueExact(), inputs, step.selfReplenishingInputs()));
                }
                Map<AEKey, Long> minimum = new LinkedHashMap<>();
                for (Map.Entry<AEKey, BigInteger> seed : plan.minimumSeeds().entrySet()) {
                    // Minimum seeds are kept only for keys that some scheduled step consumes.
                    if (protectedKeys.contains(seed.getKey())) {
                        minimum.put(seed.getKey(), seed.getValue().longValueExact());
                    }
                }
                // New reservations trigger another pass; other policies accept the first plan. If
                // all eight passes keep adding reservations, the loop ends and the method returns
                // null.
                Map<AEKey, BigInteger> additions = policy == AelisCycleSeedPolicy.PRESERVE_MINIMUM
                        ? AelisCycleSeedReservation.additions(minimum, plan.surplus(), reservations)
                        : Map.of();
                if (!additions.isEmpty()) {
                    additions.forEach((key, amount) -> reservations.merge(key, amount, BigInteger::add));
                    continue;
                }

                LinkedHashMap<IPatternDetails, Long> scheduledBase = new LinkedHashMap<>();
                plan.firings().forEach((pattern, count) -> scheduledBase.put(pattern, count.longValueExact()));
                // The solver must fire each base pattern exactly as often as the unwrapped demand;
                // map equality ignores insertion order.
                if (!scheduledBase.equals(base)) {
                    return null;
                }
                AelisCycleExecutionPlan cyclePlan = new AelisCycleExecutionPlan(steps, minimum, protectedKeys, policy);
                Set<AEKey> cyclicDefinitions = cyclePlan.patternDefinitions();
                LinkedHashMap<IPatternDetails, Long> leaves = new LinkedHashMap<>();
                // Scaled patterns whose base definition lies outside the cycle stay as ordinary
                // tasks with their scaled counts.
                for (Map.Entry<IPatternDetails, Long> entry : remaining.entrySet()) {
                    IPatternDetails original = originals.get(entry.getKey());
                    if (entry.getValue() > 0L && !cyclicDefinitions.contains(original.getDefinition())) {
                        leaves.put(entry.getKey(), entry.getValue());
                    }
                }
                // Cyclic base patterns are added with their unwrapped counts in place of the
                // scaled forms.
                base.forEach((pattern, count) -> {
                    if (cyclicDefinitions.contains(pattern.getDefinition())) {
                        leaves.put(pattern, count);
                    }
                });
                return new Recovery(Map.copyOf(leaves), cyclePlan);
            }
        } catch (RuntimeException ignored) {
            return null;
        }
        return null;
    }
}
