/*
 * Builds one node per key, in key order, taking the name and search id from the row with that key
 * when one exists and from the given functions otherwise. It also finds which nodes pass both a
 * row filter and a case-insensitive text query. The result is a set of positions into the list
 * that build returns, so callers must index that same list.
 */
package com.valdedex.client.plan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

public final class AelisPlanTreeNodes {

    /**
     * amounts is empty when no row had this key, so such a node passes only the ALL filter.
     */
    public record Node<K>(K key, String name, String searchId, Optional<AelisPlanRows.Row<K>> amounts) {}

    private AelisPlanTreeNodes() {
    }

    public static <K> List<Node<K>> build(
            List<K> keys,
            List<AelisPlanRows.Row<K>> rows,
            Function<K, String> name,
            Function<K, String> searchId
    ) {
        // If several rows share a key, the last one wins because put overwrites earlier entries.
        var byKey = new HashMap<K, AelisPlanRows.Row<K>>();
        for (var row : rows) {
            byKey.put(row.key(), row);
        }

        var nodes = new ArrayList<Node<K>>(keys.size());
        for (var key : keys) {
            // Every key gets a node, even when no row matches it.
            var row = byKey.get(key);
            nodes.add(new Node<>(
                    key,
                    row == null ? name.apply(key) : row.name(),
                    row == null ? searchId.apply(key) : row.searchId(),
                    Optional.ofNullable(row)
            ));
        }
        return List.copyOf(nodes);
    }

    public static <K> Set<Integer> matches(List<Node<K>> nodes, AelisPlanRows.Filter filter, String query) {
        // A blank or whitespace-only query matches every node's text. For example, "  Iron "
        // becomes "iron" and matches the name "Iron Ingot".
        var needle = query.strip().toLowerCase(Locale.ROOT);
        var matches = new HashSet<Integer>();
        for (int index = 0; index < nodes.size(); index++) {
            var node = nodes.get(index);
            boolean matchesFilter = filter == AelisPlanRows.Filter.ALL
                    || node.amounts().filter(filter::accepts).isPresent();
            boolean matchesText = needle.isEmpty()
                    || node.name().toLowerCase(Locale.ROOT).contains(needle)
                    || node.searchId().toLowerCase(Locale.ROOT).contains(needle);
            if (matchesFilter && matchesText) {
                matches.add(index);
            }
        }
        // Returns an unmodifiable set of indexes into nodes.
        return Set.copyOf(matches);
    }
}
