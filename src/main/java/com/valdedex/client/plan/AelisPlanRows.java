package com.valdedex.client.plan;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The material rows of a plan and the rules the table applies to them: filters, text search,
 * scrolling and whether the plan may start.
 */
public final class AelisPlanRows {

    /** One material: exact amounts used from storage, crafted, missing and crafted again by cycles. */
    public record Row<K>(K key, String name, String searchId,
                         BigInteger stored, BigInteger craft, BigInteger missing, BigInteger cyclic) {
        /** Everything the plan needs of this key: taken from storage, crafted, or still missing. */
        public BigInteger demand() {
            return stored.add(craft).add(missing);
        }
    }

    public enum Filter {
        ALL, MISSING, CRAFT, STORED;

        public boolean accepts(Row<?> row) {
            return switch (this) {
                case ALL -> true;
                case MISSING -> row.missing().signum() > 0;
                case CRAFT -> row.craft().signum() > 0;
                case STORED -> row.stored().signum() > 0;
            };
        }
    }

    private AelisPlanRows() {
    }

    /** The exact amount when the map has one, otherwise the summary's long amount. */
    public static <K> BigInteger exact(Map<K, BigInteger> amounts, K key, long fallback) {
        BigInteger exact = amounts == null ? null : amounts.get(key);
        return exact != null ? exact : BigInteger.valueOf(fallback);
    }

    public static <K> boolean hasCyclicAmounts(List<Row<K>> rows) {
        return rows.stream().anyMatch(row -> row.cyclic().signum() > 0);
    }

    /** Rows passing the filter whose name or id contains the query, ignoring case; order is kept. */
    public static <K> List<Row<K>> filter(List<Row<K>> rows, Filter filter, String query) {
        String needle = query.strip().toLowerCase(Locale.ROOT);
        return rows.stream().filter(row -> filter.accepts(row) && (needle.isEmpty()
                || row.name().toLowerCase(Locale.ROOT).contains(needle)
                || row.searchId().toLowerCase(Locale.ROOT).contains(needle))).toList();
    }

    /** Keeps the first shown row between 0 and the last full page. */
    public static int clampScroll(int scroll, int rows, int visibleRows) {
        return Math.clamp(scroll, 0, Math.max(0, rows - visibleRows));
    }

    /** As AE2: a plan that is no simulation, with a CPU to run it. */
    public static boolean canStart(boolean hasPlan, boolean simulation, boolean noCpu) {
        return hasPlan && !simulation && !noCpu;
    }
}
