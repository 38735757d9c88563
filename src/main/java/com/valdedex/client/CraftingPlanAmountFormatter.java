package com.valdedex.client;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AmountFormat;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

/** Formats exact plan amounts: AE2's own format within the long range, plain digits or a power of ten beyond it. */
public final class CraftingPlanAmountFormatter {
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);
    private static final BigInteger LONG_MIN = BigInteger.valueOf(Long.MIN_VALUE);

    private CraftingPlanAmountFormatter() {
    }

    public static String format(AEKey key, BigInteger amount, AmountFormat format) {
        if (amount.compareTo(LONG_MAX) <= 0 && amount.compareTo(LONG_MIN) >= 0) {
            return key.formatAmount(amount.longValue(), format);
        }
        if (format == AmountFormat.FULL) return NumberFormat.getIntegerInstance(Locale.ROOT).format(amount);
        // Too long for a slot: one decimal of the mantissa and the exponent, e.g. 1.2E19.
        String digits = amount.abs().toString();
        return (amount.signum() < 0 ? "-" : "") + digits.charAt(0) + "." + digits.charAt(1) + "E" + (digits.length() - 1);
    }
}
