package com.valdedex.client;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

/** Byte counts of plans and CPUs with digit grouping, exact at any size. */
public final class CraftingStorageFormatter {
    private CraftingStorageFormatter() {
    }

    public static String formatBytes(long bytes) {
        return NumberFormat.getIntegerInstance(Locale.ROOT).format(bytes);
    }

    public static String formatBytes(BigInteger bytes) {
        return NumberFormat.getIntegerInstance(Locale.ROOT).format(bytes);
    }
}
