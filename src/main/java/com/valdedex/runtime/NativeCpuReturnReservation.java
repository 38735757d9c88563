package com.valdedex.runtime;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

public final class NativeCpuReturnReservation {
    private NativeCpuReturnReservation() {
    }

    /** Checks the whole native return set before any waiting-slot transition is accepted. */
    public static boolean fits(KeyCounter waiting, KeyCounter outputs, KeyCounter containers) {
        for (Object2LongMap.Entry<AEKey> entry : outputs) {
            // Each amount must be non-negative and sum with what is waiting without overflowing a
            // long.
            if (!fits(waiting.get(entry.getKey()), entry.getLongValue())) return false;
        }
        for (Object2LongMap.Entry<AEKey> entry : containers) {
            AEKey key = entry.getKey();
            // Containers are checked against waiting plus outputs because reserve adds both, e.g.
            // waiting 10, output 5 and container 3 for one key test 15 + 3.
            if (!fits(waiting.get(key) + outputs.get(key), entry.getLongValue())) return false;
        }
        return true;
    }

    private static boolean fits(long existing, long addition) {
        // Compares against Long.MAX_VALUE minus the addition so the check itself cannot overflow.
        return existing >= 0L && addition >= 0L && existing <= Long.MAX_VALUE - addition;
    }

    /**
     * Reserves all native outputs and containers in the waiting counter. Returning null leaves the
     * waiting counter unchanged.
     */
    public static KeyCounter reserve(KeyCounter waiting, KeyCounter outputs, KeyCounter containers) {
        if (!fits(waiting, outputs, containers)) return null;
        KeyCounter reserved = new KeyCounter();
        reserved.addAll(outputs);
        reserved.addAll(containers);
        // The waiting counter changes only after the whole set fits.
        waiting.addAll(reserved);
        return reserved;
    }

    /**
     * Removes a reservation from the waiting counter. Each reserved entry is replaced by the amount the
     * waiting counter no longer held; null means no such amount was found.
     */
    public static KeyCounter release(KeyCounter waiting, KeyCounter reserved) {
        boolean settledEarly = false;
        for (Object2LongMap.Entry<AEKey> entry : reserved) {
            AEKey key = entry.getKey();
            long outstanding = waiting.get(key);
            long amount = entry.getLongValue();
            // Only the shortfall of the waiting slot counts as settled early.
            if (outstanding > amount) waiting.set(key, outstanding - amount);
            else waiting.remove(key);
            // For example, 3 waiting against a reservation of 5 removes the key and settles 2
            // early; 7 waiting leaves 2 and settles nothing.
            long settled = Math.max(0L, amount - outstanding);
            // The reservation counter is rewritten in place, so the caller's counter now holds
            // settled amounts.
            entry.setValue(settled);
            settledEarly |= settled > 0L;
        }
        return settledEarly ? reserved : null;
    }

    /** Consumes early settled credit for the key and returns the amount still to post. */
    public static long remainingToPost(KeyCounter settled, AEKey key, long amount) {
        if (settled == null) return amount;
        // The credit never exceeds the amount, e.g. credit 2 against 5 posts 3.
        long credit = Math.min(settled.get(key), amount);
        if (credit > 0L) settled.remove(key, credit);
        return amount - credit;
    }
}
