package com.valdedex.runtime;

import appeng.api.crafting.IPatternDetails;

import com.valdedex.api.AelisCpuBatchExecutor;
import com.valdedex.mixin.ExecutingCraftingTaskProgressAccessor;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks a native Aelis batch push on a crafting CPU: its task accounting, suspension and finishes
 * deferred while the push is running.
 */
public final class NativeAelisBatchDispatch {
    /** Result that leaves the task to the ordinary native push. */
    public static final int NATIVE_SINGLE = -1;
    private static final String DEFERRED_FINISH = "valdedexDeferredFinish";
    private static final Function<IPatternDetails, Boolean> DE_VIRTUAL_OUTPUTS =
            virtualOutputDetector();

    private IdentityHashMap<IPatternDetails, Boolean> virtualOutputs;
    private boolean pushing;
    private boolean accounted;
    private boolean deferredFinish;

    public boolean needsNativeCompletion(IPatternDetails pattern) {
        if (DE_VIRTUAL_OUTPUTS == null) return false;
        if (virtualOutputs == null) virtualOutputs = new IdentityHashMap<>();
        // The detector result is cached per pattern instance, including the true returned after a
        // detector failure, so each pattern is probed at most once per dispatch object.
        return virtualOutputs.computeIfAbsent(pattern, DE_VIRTUAL_OUTPUTS);
    }

    /** Whether Data Energistics reports virtual outputs for the pattern. */
    public static boolean hasVirtualOutputs(IPatternDetails pattern) {
        // Unlike needsNativeCompletion, this is not cached and runs the detector on every call.
        return DE_VIRTUAL_OUTPUTS != null && DE_VIRTUAL_OUTPUTS.apply(pattern);
    }

    /**
     * Resolves the Data Energistics virtual output detector, or null when Data Energistics is absent.
     * Patterns reported as having virtual outputs are left to their native completion.
     */
    private static Function<IPatternDetails, Boolean> virtualOutputDetector() {
        try {
            // Loading with initialize=false only checks that the class is present, without running
            // its static setup.
            Class<?> adapters = Class.forName(
                    "com.fish_dan_.data_energistics.common.crafting.virtual.VirtualCraftingOutputAdapters",
                    false, NativeAelisBatchDispatch.class.getClassLoader());
            Method project = adapters.getMethod("project", IPatternDetails.class);
            Method hasVirtual = project.getReturnType().getMethod("hasVirtualOutputs");
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            // Composes project with hasVirtualOutputs into one (IPatternDetails)boolean handle;
            // invokeExact below needs exactly that type or it throws into the catch.
            MethodHandle detect = MethodHandles.filterReturnValue(
                    lookup.unreflect(project), lookup.unreflect(hasVirtual));
            return pattern -> {
                try {
                    return (boolean) detect.invokeExact(pattern);
                } catch (Throwable e) {
                    // An uncertain API result fails closed into native ownership.
                    if (e instanceof Error error && !(error instanceof LinkageError)) throw error;
                    AelisPlanningLog.warning("native_virtual_outputs",
                            "Deferring pattern to Data Energistics", e);
                    return true;
                }
            };
        } catch (ClassNotFoundException e) {
            // A null detector means no pattern is kept for native completion.
            return null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // A present but incompatible detector defers every pattern to Data Energistics.
            AelisPlanningLog.warning("native_virtual_outputs_api",
                    "Deferring to incompatible Data Energistics virtual output API", e);
            return pattern -> true;
        }
    }

    public boolean pushing() {
        return pushing;
    }

    public boolean deferredFinish() {
        return deferredFinish;
    }

    @Nullable
    public static NativeAelisBatchDispatch read(CompoundTag cpu, boolean legacyCycle) {
        // Without the job flag, a non-legacy CPU has no dispatch state.
        if (!legacyCycle && !cpu.getBoolean(AelisJobBatchDispatch.JOB_TAG)) return null;
        NativeAelisBatchDispatch state = new NativeAelisBatchDispatch();
        state.deferredFinish = cpu.getCompound("job").getBoolean(DEFERRED_FINISH);
        return state;
    }

    public void write(CompoundTag cpu) {
        cpu.putBoolean(AelisJobBatchDispatch.JOB_TAG, true);
        CompoundTag job = cpu.getCompound("job");
        if (deferredFinish) job.putBoolean(DEFERRED_FINISH, true);
        // A push that stopped before any part was debited is saved as suspended.
        if (pushing && !accounted) job.putBoolean("suspended", true);
    }

    /**
     * A finish that arrives during a push is only recorded, and the return value tells the caller
     * to skip it for now.
     */
    public boolean deferFinishDuringPush() {
        if (pushing) deferredFinish = true;
        return pushing;
    }

    public void beginPush() {
        // Fails before touching the flags, so an outer push keeps its state.
        if (pushing) throw new IllegalStateException("Reentrant native AELIS dispatch");
        pushing = true;
        accounted = false;
    }

    public void endPush() {
        pushing = false;
    }

    public int tryTask(Iterator<?> tasks, ExecutingCraftingTaskProgressAccessor task,
                       Batch batch, AelisCpuBatchExecutor.Accounting observe,
                       Consumer<Throwable> suspend) {
        long remaining = task.valdedex$getValue();
        // Fewer than two remaining crafts stay with the ordinary native push.
        if (remaining < 2L) return NATIVE_SINGLE;
        beginPush();
        try {
            // The observer debits the task for every accepted part of the batch.
            long accepted = batch.tryPush(remaining, (crafts, outputs, remainders) -> {
                // Left is measured from the remaining count read before the push, e.g. 5 remaining
                // and 3 crafts leave 2.
                long left = remaining - crafts;
                task.valdedex$setValue(left);
                accounted = true;
                // The task leaves the iterator only when fully debited, so the iterator must
                // currently sit on this task.
                if (left == 0L) tasks.remove();
                observe.accepted(crafts, outputs, remainders);
            });
            // A batch that accepted nothing falls back to the single native push.
            return accepted == 0L ? NATIVE_SINGLE : 1;
        } catch (RuntimeException | LinkageError e) {
            suspend.accept(e);
            // 1 when part of the batch was already debited before the failure, otherwise 0.
            return accounted ? 1 : 0;
        } finally {
            // Runs on every exit, so a failed push never leaves pushing set.
            endPush();
        }
    }

    @FunctionalInterface
    public interface Batch {
        long tryPush(long patterns, AelisCpuBatchExecutor.Accounting accounting);
    }
}
