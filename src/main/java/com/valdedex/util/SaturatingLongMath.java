package com.valdedex.util;

/** Long arithmetic that clamps at Long.MIN_VALUE/MAX_VALUE instead of wrapping. */
public final class SaturatingLongMath {
    private SaturatingLongMath() {}

    public static long add(long a, long b) {
        long sum = a + b;
        // Overflow happened when both operands share a sign that the sum does not have.
        if (((a ^ sum) & (b ^ sum)) < 0) return a < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
        return sum;
    }

    public static long multiply(long a, long b) {
        long high = Math.multiplyHigh(a, b);
        long low = a * b;
        if (high == 0 && low >= 0 || high == -1 && low < 0) return low;
        return (a < 0) == (b < 0) ? Long.MAX_VALUE : Long.MIN_VALUE;
    }
}
