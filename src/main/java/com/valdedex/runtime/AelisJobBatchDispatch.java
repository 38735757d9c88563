/*
 * Tells which crafting plans came from the AEÆlis path, checks whether anything other than AE2's
 * dispatcher owns a CPU's execution, and pushes pattern batches through a parallel-batch API when
 * one is loaded. Ownership checks try typed interfaces first, then two method handles held in a
 * nested holder class, so the optional classes are looked up only when a check first reaches that
 * class. Every method is static and keeps no mutable state.
 */
package com.valdedex.runtime;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.ICraftingInventory;

import com.valdedex.api.AelisCpuBatchExecutor;
import com.valdedex.api.AelisCpuExecutionApi;
import com.valdedex.api.AelisCpuExecutionOwner;
import com.valdedex.api.AelisCycleRuntimeController;
import com.valdedex.api.AelisExactCraftingCpu;
import com.github.valdedex.integration.ae2.AelisCalculationPath;
import com.github.valdedex.integration.ae2.AelisCalculationPathCarrier;
import com.github.valdedex.integration.ae2.AelisCycleExecutionPlanCarrier;
import com.github.valdedex.integration.ae2.AelisScaledPattern;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.UUID;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Recognises AEÆlis-planned jobs and dispatches their patterns in batches to optional parallel batch providers.
 */
public final class AelisJobBatchDispatch {
    private AelisJobBatchDispatch() {}
    /**
     * The && binds tighter than ||, so each instanceof test pairs only with its own check: either
     * a path marked AELIS or a non-null cycle execution plan is enough.
     */
    public static boolean planned(ICraftingPlan plan) {
        return plan instanceof AelisCalculationPathCarrier path
                && path.molecularmanipulator$getCalculationPath() == AelisCalculationPath.AELIS
                || plan instanceof AelisCycleExecutionPlanCarrier legacy
                        && legacy.valdedex$getCycleExecutionPlan() != null;
    }
    public static boolean available() { return NeoEcoParallelBatch.api() != null; }
    /**
     * Returns whether the CPU or its crafting logic owns execution outside AE2's own dispatcher.
     */
    public static boolean externallyOwned(ICraftingCPU host, Object logic) {
        return AelisCpuExecutionApi.ownsExecution(host) || externallyOwned(logic);
    }
    public static boolean externallyOwned(Object crafting) {
        if (crafting instanceof AelisCpuExecutionOwner owner && owner.aelis$ownsExecution()) return true;
        // Logic still running an exact plan counts as externally owned.
        if (crafting instanceof AelisExactCraftingCpu exact && exact.aelis$getRemainingOutput() != null) return true;
        try {
            // OMNI is a virtual handle, so the receiver's type is checked before the generic
            // invoke. ECO is static with an Object parameter, so invokeExact accepts any value.
            // Either handle returning true makes the logic externally owned.
            return Owners.OMNI != null && Owners.OMNI.type().parameterType(0).isInstance(crafting)
                    && (boolean) Owners.OMNI.invoke(crafting)
                    || Owners.ECO != null && (boolean) Owners.ECO.invokeExact(crafting);
        } catch (Throwable reason) {
            // Errors other than linkage errors are rethrown. Linkage errors and all exceptions
            // fall through to the true result below.
            if (reason instanceof Error error && !(error instanceof LinkageError)) throw error;
            // Treat the logic as externally owned when ownership cannot be verified.
            AelisPlanningLog.warning("aelis_batch_owner",
                    "Could not verify exclusive CPU dispatch ownership", reason);
            return true;
        }
    }
    private static final class Owners {
        // Ownership predicates of optional mods, resolved once; null when the mod is absent.
        static final MethodHandle OMNI = resolve("com.atir.molecularmanipulator.api.crafting.IOmniCraftingCpu", true);
        static final MethodHandle ECO = resolve("cn.dancingsnow.neoecoae.api.me.ECOExternalCrafting", false);
        /**
         * The instance flag picks a no-arg boolean virtual method on the named type or a static
         * boolean method taking Object. Class.forName runs with initialize false, so probing does
         * not run the class's static initialisers.
         */
        private static MethodHandle resolve(String name, boolean instance) {
            try {
                var type = Class.forName(name, false, Owners.class.getClassLoader());
                var lookup = MethodHandles.publicLookup();
                return instance
                        ? lookup.findVirtual(type, "isOmniMaterialAllocator", MethodType.methodType(boolean.class))
                        : lookup.findStatic(type, "ownsDispatch", MethodType.methodType(boolean.class, Object.class));
            } catch (ClassNotFoundException absent) {
                // A missing class gives null, which the checks above read as having no such owner.
                return null;
            } catch (ReflectiveOperationException | LinkageError incompatible) {
                AelisPlanningLog.warning("aelis_batch_owner_api",
                        "Could not bind dispatch ownership API: {}", name, incompatible);
                // A class that is present but has an incompatible member yields a constant-true
                // handle of type (Object)boolean. Callers then always treat the logic as
                // externally owned. For OMNI that handle's parameter type is Object, so its
                // isInstance check passes for every value.
                return MethodHandles.dropArguments(MethodHandles.constant(boolean.class, true), 0, Object.class);
            }
        }
    }
    /**
     * Tries to dispatch one batch of the pattern through the first non-busy provider.
     *
     * <p>Returns the result of the batch dispatch, or 0 when no batch of at least two can be pushed.
     */
    public static long tryPattern(@Nullable AelisCycleRuntimeController controller, IPatternDetails pattern,
            ICraftingInventory inventory, KeyCounter waitingFor, long maxCredits,
            Iterable<ICraftingProvider> providers, UUID jobId, IEnergyService energy, Level level,
            AelisCpuBatchExecutor.Accounting accounting) {
        var api = NeoEcoParallelBatch.api();
        // Scaled patterns and externally managed patterns are never batched. Fewer than two
        // credits cannot form a batch.
        if (api == null || maxCredits < 2 || pattern instanceof AelisScaledPattern
                || SmartDoublingPatternAccess.isExternallyManaged(pattern)) return 0;
        for (var source : providers) {
            var provider = AelisSmartCycleBatchProvider.registeredProvider(source);
            if (provider.isBusy()) continue;
            var endpoint = api.find(provider);
            // Only the first non-busy provider is considered. A missing endpoint or a blocking
            // provider ends the search with 0 instead of trying the next provider.
            if (endpoint == null || api.isBlocking(provider)) return 0;
            // The batch is capped by both the credits and the endpoint's free capacity. For
            // example, maxCredits 10 with 4 available gives 4, while 1 available gives 0.
            long batch = Math.min(maxCredits, api.available(endpoint));
            if (batch < 2) return 0;
            // Each push made during the dispatch goes to this provider's endpoint and carries
            // jobId.
            return AelisCpuBatchExecutor.tryDispatch(controller, pattern, inventory, waitingFor, level,
                    batch, energy, (patternToPush, inputs, multiplier, own) ->
                            api.push(endpoint, patternToPush, inputs, multiplier, jobId, own), accounting);
        }
        return 0;
    }
    public static final String JOB_TAG = "valdedexAelisJob";
}
