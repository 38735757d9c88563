/*
 * An immutable plan graph whose nodes are distinct AE keys and whose edges link a consumer index
 * to an input index. root is -1 exactly when there are no keys; otherwise it must be a valid key
 * index.
 */
package com.valdedex.plan;

import appeng.api.stacks.AEKey;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public record AelisPlanGraph(List<AEKey> keys, List<Edge> edges, int root, boolean complete) {
    public static final int MAX_NODES = 16_384;
    public static final int MAX_EDGES = 65_536;
    public static final AelisPlanGraph EMPTY = new AelisPlanGraph(List.of(), List.of(), -1, true);

    public AelisPlanGraph {
        // List.copyOf makes both lists unmodifiable and throws on any null element.
        keys = List.copyOf(keys);
        edges = List.copyOf(edges);
        if (keys.size() > MAX_NODES || edges.size() > MAX_EDGES
                || (keys.isEmpty() ? root != -1 : root < 0 || root >= keys.size())
                || new HashSet<>(keys).size() != keys.size()) {
            throw new IllegalArgumentException("Invalid plan graph bounds/root/keys");
        }
        HashSet<Edge> seen = new HashSet<>();
        for (Edge edge : edges) {
            Objects.requireNonNull(edge, "edge");
            if (edge.consumer() < 0 || edge.consumer() >= keys.size()
                    || edge.input() < 0 || edge.input() >= keys.size()
                    || !seen.add(edge)) {
                throw new IllegalArgumentException("Invalid plan graph edge");
            }
        }
    }

    public record Edge(int consumer, int input, boolean alternative) {
    }
}
