package com.valdedex.mixin;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.crafting.CraftingCalculation;
import appeng.crafting.inv.NetworkCraftingSimulationState;

import com.valdedex.api.AelisCalculationAdmission;
import com.valdedex.api.AelisCraftingRequest;
import com.valdedex.api.AelisPlannerControlApi;
import com.valdedex.config.PlannerIntegration;
import com.valdedex.runtime.CraftingPlannerIntervention;
import com.valdedex.runtime.CraftingSubmissionScope;
import com.valdedex.runtime.ExactRequestScope;
import com.github.valdedex.crafting.aelis.AelisTreeTraversal;
import com.github.valdedex.integration.ae2.AelisBigIntegerCraftAmountsCarrier;
import com.github.valdedex.integration.ae2.AelisBigIntegerCraftingTracker;
import com.github.valdedex.integration.ae2.AelisCalculationPath;
import com.github.valdedex.integration.ae2.AelisCalculationPathCarrier;
import com.github.valdedex.integration.ae2.CraftingCalculationProgressHandle;
import com.github.valdedex.integration.ae2.CraftingCalculationProgressSnapshot;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.Local;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Admits a calculation to the planner when its grid may plan at creation, and runs an admitted
 * calculation inside the planner's scopes: an exact request from the submitting menu sets its
 * amount, pattern misses are cached per crafting service, and missing amounts are staged as
 * BigInteger and handed to the plan.
 */
@Mixin(value = CraftingCalculation.class, remap = false)
public abstract class AelisCraftingCalculationMixin implements AelisCalculationAdmission, AelisTreeTraversal.Calculation {
    @Shadow @Final private IGrid grid;
    @Shadow @Final @Mutable private GenericStack output;
    @Unique private boolean aelis$admitted;
    @Unique private AelisCraftingRequest aelis$request;
    /** The submitting menu's progress handle, fed as the calculation runs; null when none was handed in. */
    @Unique private CraftingCalculationProgressHandle aelis$progress;
    @Unique private long aelis$steps, aelis$nodes;
    @Unique private final Map<ICraftingService, Set<AEKey>> aelis$misses = new IdentityHashMap<>();
    @Unique private final Map<Object, Boolean> aelis$tearCards = new IdentityHashMap<>();

    @Shadow
    abstract void handlePausing() throws InterruptedException;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void aelis$admit(CallbackInfo ci) {
        aelis$admitted = AelisPlannerControlApi.isEnabled(grid);
        aelis$progress = CraftingSubmissionScope.progress();
        if (aelis$progress != null && aelis$admitted) aelis$progress.path(AelisCalculationPath.AELIS);
        var request = CraftingSubmissionScope.request();
        // The exact request submitted for this output replaces the int-clamped amount AE2 was given.
        if (request != null && request.output().equals(output.what())) {
            aelis$request = request;
            output = new GenericStack(output.what(), request.amount().min(BigInteger.valueOf(Long.MAX_VALUE)).longValue());
        }
    }

    @Override
    public boolean aelis$isAelisAdmitted() {
        return aelis$admitted;
    }

    /** The scopes are thread-local, so they hold on whichever thread runs the calculation. */
    @WrapMethod(method = "run")
    private ICraftingPlan aelis$runPlanned(Operation<ICraftingPlan> original) {
        var previous = ACTIVE.get();
        ACTIVE.set(this);
        if (aelis$progress != null) aelis$progress.phase(CraftingCalculationProgressSnapshot.Phase.CALCULATING);
        try (var planning = new PlannerIntegration.PlanningScope(aelis$admitted);
                var staging = aelis$admitted ? CraftingPlannerIntervention.openPlanning() : null;
                var exact = aelis$request != null ? ExactRequestScope.open(aelis$request) : null) {
            return original.call();
        } finally {
            if (previous == null) ACTIVE.remove(); else ACTIVE.set(previous);
        }
    }

    /** Hands the staged missing amounts to the plan: exact, and saturated into its long counter. */
    @ModifyReturnValue(method = "computeCraft", at = @At("RETURN"))
    private ICraftingPlan aelis$finishPlan(ICraftingPlan plan, @Local NetworkCraftingSimulationState networkInv) {
        if (plan instanceof AelisCalculationPathCarrier path) {
            path.molecularmanipulator$setCalculationPath(aelis$admitted ? AelisCalculationPath.AELIS : AelisCalculationPath.AE2);
        }
        if (!(plan instanceof AelisBigIntegerCraftAmountsCarrier exact)) return plan;
        var staged = ((AelisBigIntegerCraftingTracker) networkInv).valdedex$getBigIntegerMissing();
        var missing = new LinkedHashMap<AEKey, BigInteger>();
        staged.forEach((key, amount) -> {
            if (amount.signum() <= 0) return;
            missing.put(key, amount);
            long saturated = amount.min(BigInteger.valueOf(Long.MAX_VALUE - Math.max(0, plan.missingItems().get(key)))).longValue();
            plan.missingItems().add(key, saturated);
        });
        exact.valdedex$setBigIntegerMissingAmounts(missing);
        if (aelis$request != null && aelis$request.amount().bitLength() > 63) {
            // Beyond the long range the plan can only be shown, with the exact amount asked for.
            exact.valdedex$setBigIntegerCraftAmounts(Map.of(aelis$request.output(), aelis$request.amount()));
            exact.valdedex$setPreviewOnly(true);
        }
        return plan;
    }

    @Inject(method = "handlePausing", at = @At("HEAD"))
    private void aelis$countStep(CallbackInfo ci) {
        aelis$steps++;
        if (aelis$progress != null) aelis$progress.counts(aelis$steps, aelis$nodes, 0, -1);
    }

    @Override
    public void aelis$nodeDiscovered() {
        aelis$nodes++;
    }

    @Override
    public void aelis$compatibilityStep() throws InterruptedException {
        handlePausing();
    }

    /** Null (no caching) unless the calculation was admitted. */
    @Override
    public Set<AEKey> aelis$patternMisses(ICraftingService service) {
        if (!aelis$admitted) return null;
        synchronized (aelis$misses) {
            return aelis$misses.computeIfAbsent(service, ignored -> new HashSet<>());
        }
    }

    /** The scan of a provider set runs once per calculation. */
    @Override
    public boolean aelis$mayHaveTearCard(Object providers, BooleanSupplier scan) {
        synchronized (aelis$tearCards) {
            return aelis$tearCards.computeIfAbsent(providers, ignored -> scan.getAsBoolean());
        }
    }
}
