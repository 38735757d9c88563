/*
 * Pushes batches of pattern executions for an AdvancedAE crafting job by reading and writing the
 * job's private fields through reflection. The reflective handles are cached per logic class in
 * two ClassValue tables, and a failed binding is stored as null, which makes execute return 0.
 * execute walks the job's task map, skips tasks with fewer than two pending runs or that the
 * runtime gate rejects, and passes each remaining pattern to AelisJobBatchDispatch.tryPattern. Its
 * callback lowers the task count, removes finished tasks, records remainders in the job's time
 * tracker, marks the CPU dirty and reports changed keys. The result is 1 after the first pattern
 * that sends anything, 0 when none does, and -1 after a failure suspends the job.
 */
package com.valdedex.runtime;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.inv.ListCraftingInventory;
import appeng.me.service.CraftingService;

import com.valdedex.api.AelisCycleRuntimeController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class AdvancedAeBatchDispatch {
    private AdvancedAeBatchDispatch() {}

    /**
     * Binds the "job" field of each logic class, searching superclasses; on failure the warning is
     * logged and null is returned, so callers must treat the binding as optional.
     */
    private static final ClassValue<Field> JOB = new ClassValue<>() {
        @Override
        protected Field computeValue(Class<?> type) {
            try {
                return Access.field(type, "job");
            } catch (ReflectiveOperationException | RuntimeException | LinkageError incompatible) {
                AelisPlanningLog.warning(
                        "quantum_job_api",
                        "Could not bind AdvancedAE job identity",
                        incompatible);
                return null;
            }
        }
    };

    /**
     * Returns null when the job field could not be bound; execute compares this with the job it
     * started from to detect that the job was replaced or cancelled.
     */
    public static @Nullable Object currentJob(Object logic) {
        Field field = JOB.get(logic.getClass());
        return field == null ? null : Access.get(field, logic);
    }

    /**
     * A null entry marks a logic class as incompatible; this includes the case where JOB failed,
     * because the Access constructor then throws a NullPointerException that is caught here.
     */
    private static final ClassValue<Access> ACCESS = new ClassValue<>() {
        @Override
        protected Access computeValue(Class<?> type) {
            try {
                return new Access(type);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError incompatible) {
                AelisPlanningLog.warning(
                        "quantum_batch_api",
                        "AdvancedAE batch ledgers are incompatible",
                        incompatible);
                return null;
            }
        }
    };

    /**
     * Requires a positive budget and a non-null job; budget is only checked against zero, so any
     * positive value allows at most one successful pattern per call.
     */
    public static int execute(
            Object logic,
            @Nullable Object job,
            @Nullable AelisCycleRuntimeController runtime,
            UUID jobId,
            ListCraftingInventory stock,
            int budget,
            CraftingService service,
            IEnergyService energy,
            Level level,
            Consumer<AEKey> changed,
            Runnable suspend) {
        if (budget <= 0 || job == null || !AelisJobBatchDispatch.available()) {
            return 0;
        }

        Access fields = ACCESS.get(logic.getClass());
        if (fields == null) {
            return 0;
        }

        // The CPU is read before the try block so the failure path can still mark it dirty.
        Object cpu = Access.get(fields.cpu, logic);
        try {
            KeyCounter waiting = ((ListCraftingInventory) Access.get(fields.waiting, job)).list;
            Map<IPatternDetails, ?> tasks = (Map<IPatternDetails, ?>) Access.get(fields.tasks, job);

            for (Map.Entry<IPatternDetails, ?> task : tasks.entrySet()) {
                Object progress = task.getValue();
                IPatternDetails pattern = task.getKey();
                // Tasks with zero or one pending runs are skipped, so only patterns with at least
                // two runs left are batched.
                long remaining = fields.count(progress);
                if (remaining < 2) continue;
                if (runtime != null && !runtime.canDispatch(pattern.getDefinition(), Set.of())) continue;

                long sent = AelisJobBatchDispatch.tryPattern(
                        runtime,
                        pattern,
                        stock,
                        waiting,
                        remaining,
                        service.getProviders(pattern),
                        jobId,
                        energy,
                        level,
                        (accepted, outputs, remainders) -> {
                            // Subtracts the accepted count from the task, e.g. 5 pending and 3
                            // accepted leaves 2 and keeps the entry, while 5 accepted leaves 0 and
                            // removes it; the two-argument remove only drops the entry if it still
                            // maps to this progress object.
                            if (fields.debit(progress, accepted) == 0) {
                                tasks.remove(pattern, progress);
                            }

                            // The tracker is read fresh for each callback, and every remainder
                            // adds its amount under its key type.
                            Object tracker = Access.get(fields.tracker, job);
                            for (var remainder : remainders) {
                                fields.invoke(
                                        fields.addMax,
                                        tracker,
                                        remainder.getLongValue(),
                                        remainder.getKey().getType());
                            }
                            fields.invoke(fields.markDirty, cpu);
                            // Each output key is reported, then only those remainder keys that are
                            // absent from the outputs, so no key is reported twice.
                            for (var output : outputs) changed.accept(output.getKey());
                            for (var remainder : remainders) {
                                if (outputs.get(remainder.getKey()) == 0) {
                                    changed.accept(remainder.getKey());
                                }
                            }
                        });
                // Outputs are recorded only if the same job is still running, but 1 is returned
                // either way because something was sent.
                if (sent > 0) {
                    if (currentJob(logic) == job) {
                        ((OrderCompletion) logic).valdedex$recordBatchOrderOutputs(pattern, sent);
                    }
                    return 1;
                }
                // The job may have been replaced or cancelled during the dispatch attempt.
                if (currentJob(logic) != job) return 0;
            }
            return 0;
        } catch (RuntimeException | LinkageError failure) {
            // The job is suspended only if it is still the one this call started with; the CPU is
            // marked dirty and -1 tells the caller the dispatch failed.
            if (currentJob(logic) == job) suspend.run();
            fields.invoke(fields.markDirty, cpu);
            AelisPlanningLog.error(
                    "Suspended AdvancedAE AELIS batch dispatch: {}",
                    failure.toString());
            return -1;
        }
    }

    /**
     * Implemented by the logic object, which is cast to this type when recording outputs after a
     * successful batch.
     */
    public interface OrderCompletion {
        void valdedex$recordBatchOrderOutputs(IPatternDetails pattern, long sent);
    }

    /**
     * Holds the fields and methods of one logic class, its job class and the job's nested
     * TaskProgress class.
     */
    private static final class Access {
        final Field cpu;
        final Field tasks;
        final Field waiting;
        final Field tracker;
        final Field value;
        final Method addMax;
        final Method markDirty;

        /**
         * Loads the nested TaskProgress class by name without initializing it; any missing member
         * throws, which leaves the ACCESS entry null.
         */
        Access(Class<?> logicType) throws ReflectiveOperationException {
            this.cpu = field(logicType, "cpu");
            Class<?> jobType = JOB.get(logicType).getType();
            this.tasks = field(jobType, "tasks");
            this.waiting = field(jobType, "waitingFor");
            this.tracker = field(jobType, "timeTracker");
            Class<?> progress = Class.forName(
                    jobType.getName() + "$TaskProgress",
                    false,
                    jobType.getClassLoader());
            this.value = field(progress, "value");
            // addMaxItems must be declared on the tracker's own class, while markDirty is looked
            // up with getMethod and so must be public, possibly inherited.
            this.addMax = tracker.getType().getDeclaredMethod("addMaxItems", long.class, AEKeyType.class);
            this.addMax.setAccessible(true);
            this.markDirty = cpu.getType().getMethod("markDirty");
        }

        /**
         * Walks from the owner up through its superclasses and returns the first declared field
         * with this name; the exception names the original owner.
         */
        private static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
            Class<?> type = owner;
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException absent) {
                    type = type.getSuperclass();
                }
            }
            throw new NoSuchFieldException(owner.getName() + "." + name);
        }

        /**
         * Access failures become IllegalStateException so execute's RuntimeException handler
         * catches them.
         */
        static Object get(Field field, Object owner) {
            try {
                return field.get(owner);
            } catch (IllegalAccessException inaccessible) {
                throw new IllegalStateException(inaccessible);
            }
        }

        long count(Object task) {
            try {
                return value.getLong(task);
            } catch (IllegalAccessException inaccessible) {
                throw new IllegalStateException(inaccessible);
            }
        }

        /**
         * Plain read, subtract and write with no lower bound; if amount exceeds the stored value
         * the result is negative, and the task is then not removed.
         */
        long debit(Object task, long amount) {
            try {
                long remaining = value.getLong(task) - amount;
                value.setLong(task, remaining);
                return remaining;
            } catch (IllegalAccessException inaccessible) {
                throw new IllegalStateException(inaccessible);
            }
        }

        /**
         * Wraps InvocationTargetException as well, so an exception thrown by the target method
         * also surfaces as IllegalStateException.
         */
        void invoke(Method method, Object owner, Object... args) {
            try {
                method.invoke(owner, args);
            } catch (ReflectiveOperationException inaccessible) {
                throw new IllegalStateException(inaccessible);
            }
        }
    }
}
