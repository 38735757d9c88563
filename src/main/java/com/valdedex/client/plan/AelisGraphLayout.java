/*
 * Turns a plan graph into a static drawing of node boxes in rows, with nodes on a common cycle
 * framed together as one group. Non-alternative edges feed a strongly connected component pass
 * that gives each node a group. Every edge then links the groups, an optional match set limits
 * which groups appear, and a breadth-first walk from the root's group picks each group's row.
 * Groups are placed left to right along each row, and in centered mode each row is shifted to
 * straddle x = 0.
 */
package com.valdedex.client.plan;

import com.valdedex.plan.AelisPlanGraph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Pure component layout for the graphical crafting plan. */
public final class AelisGraphLayout {
    public static final int NODE_WIDTH = 116;
    public static final int NODE_HEIGHT = 44;

    /**
     * The three-argument form uses the default 116 by 44 size.
     */
    public record Box(int node, double x, double y, int width, int height) {
        public Box(int node, double x, double y) {
            this(node, x, y, NODE_WIDTH, NODE_HEIGHT);
        }
    }

    public record NodeSize(int width, int height) {
        public NodeSize {
            if (width <= 0 || height <= 0) throw new IllegalArgumentException("Node dimensions must be positive");
        }
    }

    /**
     * id is the group's smallest node index, not its component index from groupOf; x, y, width and
     * height frame the whole group.
     */
    public record Group(
            int id, List<Integer> nodes, boolean cyclic,
            boolean collapsed, double x, double y,
            double width, double height) {
    }

    /**
     * groupOf maps each node index to its component index; boxes has no entry for nodes in folded
     * or hidden groups.
     */
    public record Drawing(List<Group> groups, List<Box> boxes, int[] groupOf, Set<Integer> matches) {
    }

    private static final NodeSize DEFAULT_SIZE = new NodeSize(NODE_WIDTH, NODE_HEIGHT);

    private AelisGraphLayout() {
    }

    public static Drawing build(
            AelisPlanGraph graph, Set<Integer> matches, Set<Integer> collapsed) {
        return build(graph, matches, collapsed, Map.of());
    }

    public static Drawing build(
            AelisPlanGraph graph, Set<Integer> matches, Set<Integer> collapsed,
            Map<Integer, NodeSize> sizes) {
        return build(graph, matches, collapsed, sizes, false);
    }

    static Drawing buildCentered(
            AelisPlanGraph graph, Set<Integer> matches, Set<Integer> collapsed,
            Map<Integer, NodeSize> sizes) {
        return build(graph, matches, collapsed, sizes, true);
    }

    private static Drawing build(
            AelisPlanGraph graph, Set<Integer> matches, Set<Integer> collapsed,
            Map<Integer, NodeSize> sizes, boolean centered) {
        int n = graph.keys().size();
        NodeSize[] nodeSizes = new NodeSize[n];
        // Centered layouts with at least LARGE_GRAPH nodes use LARGE_SIZE as the default
        // node size and wrap rows at LARGE_ROW_WIDTH.
        boolean tiled = centered && n >= LARGE_GRAPH;
        NodeSize defaultSize = tiled ? LARGE_SIZE : DEFAULT_SIZE;
        for (int node = 0; node < n; node++) {
            nodeSizes[node] = sizes.getOrDefault(node, defaultSize);
        }
        List<List<Integer>> forward = adjacency(n), reverse = adjacency(n);
        for (AelisPlanGraph.Edge edge : graph.edges()) {
            // Alternative edges take no part in cycle detection.
            if (edge.alternative()) continue;
            // Edges run from consumer to input, so a forward walk goes from each consumer down to
            // its inputs.
            forward.get(edge.consumer()).add(edge.input());
            reverse.get(edge.input()).add(edge.consumer());
        }

        // Strongly connected components (Kosaraju): record finish order along forward edges,
        // then sweep reverse edges in reverse finish order.
        boolean[] seen = new boolean[n];
        ArrayList<Integer> order = new ArrayList<>(n);
        for (int start = 0; start < n; start++) {
            if (seen[start]) continue;
            ArrayDeque<int[]> stack = new ArrayDeque<>();
            // Iterative depth-first search: frame[1] is the next child to try, and a node joins
            // order only after all its children are done, which is its finish time.
            seen[start] = true; stack.push(new int[]{start, 0});
            while (!stack.isEmpty()) {
                int[] frame = stack.peek();
                List<Integer> next = forward.get(frame[0]);
                if (frame[1] == next.size()) { order.add(frame[0]); stack.pop(); continue; }
                int child = next.get(frame[1]++);
                if (!seen[child]) { seen[child] = true; stack.push(new int[]{child, 0}); }
            }
        }

        int[] groupOf = new int[n]; Arrays.fill(groupOf, -1);
        ArrayList<List<Integer>> members = new ArrayList<>();
        for (int i = order.size() - 1; i >= 0; i--) {
            int start = order.get(i); if (groupOf[start] >= 0) continue;
            int id = members.size(); ArrayList<Integer> group = new ArrayList<>();
            ArrayDeque<Integer> stack = new ArrayDeque<>();
            // Nodes are marked when pushed rather than when popped, so no node enters the stack
            // twice.
            stack.push(start); groupOf[start] = id;
            while (!stack.isEmpty()) {
                int node = stack.pop(); group.add(node);
                for (int parent : reverse.get(node)) if (groupOf[parent] < 0) {
                    groupOf[parent] = id; stack.push(parent);
                }
            }
            // Sorting makes getFirst the smallest node, which later serves as group id, sort
            // tie-break and collapse key.
            group.sort(Integer::compareTo); members.add(List.copyOf(group));
        }

        HashSet<Integer> visible = new HashSet<>();
        List<List<Integer>> parents = adjacency(members.size());
        List<List<Integer>> children = adjacency(members.size());
        boolean[] cyclic = new boolean[members.size()];
        // A component of two or more nodes is a cycle by construction.
        for (int i = 0; i < members.size(); i++) cyclic[i] = members.get(i).size() > 1;
        for (AelisPlanGraph.Edge edge : graph.edges()) {
            int from = groupOf[edge.consumer()], to = groupOf[edge.input()];
            // Unlike the component pass, alternative edges do link groups here; the lists may hold
            // duplicates, which the visited checks below absorb.
            if (from != to) { parents.get(to).add(from); children.get(from).add(to); }
            else if (!edge.alternative() && edge.consumer() == edge.input()) {
                // A non-alternative self-loop makes a single node cyclic.
                cyclic[from] = true;
            }
        }
        ArrayDeque<Integer> pending = new ArrayDeque<>();
        if (matches == null) {
            // Without a filter every group is visible.
            for (int i = 0; i < members.size(); i++) visible.add(i);
        } else {
            // Matching groups and all their descendants are visible.
            for (int node : matches) if (node >= 0 && node < n && visible.add(groupOf[node])) {
                pending.add(groupOf[node]);
            }
            while (!pending.isEmpty()) for (int child : children.get(pending.remove()))
                if (visible.add(child)) pending.add(child);
            // Then every ancestor of a visible group is visible as well.
            pending.addAll(visible);
            while (!pending.isEmpty()) for (int parent : parents.get(pending.remove()))
                if (visible.add(parent)) pending.add(parent);
        }

        // Rows follow the breadth-first depth from the root group; unreachable groups go last.
        int[] depth = new int[members.size()]; Arrays.fill(depth, -1);
        // An empty graph has no root to seed; pending is already empty here because the visibility
        // walks drained it.
        if (n > 0) {
            depth[groupOf[graph.root()]] = 0; pending.add(groupOf[graph.root()]);
        }
        while (!pending.isEmpty()) {
            int group = pending.remove();
            for (int child : children.get(group)) if (depth[child] < 0) {
                depth[child] = depth[group] + 1; pending.add(child);
            }
        }

        ArrayList<Integer> sorted = new ArrayList<>(visible);
        // Groups at depths 1, 0 and unreachable sort as 0, 1 and then the unreachable one under
        // key n, with ties ordered by smallest node.
        sorted.sort(Comparator.comparingInt((Integer g) -> depth[g] < 0 ? n : depth[g])
                .thenComparingInt(g -> members.get(g).getFirst()));
        ArrayList<Group> groups = new ArrayList<>(); ArrayList<Box> boxes = new ArrayList<>();
        double x = 0, y = 0, rowHeight = 0; int previousDepth = Integer.MIN_VALUE;
        int firstGroup = 0, firstBox = 0;
        int cycleInset = centered ? CYCLE_SIDE_INSET : 6;
        for (int id : sorted) {
            int layer = depth[id] < 0 ? n : depth[id];
            if (layer != previousDepth
                    // Large centered layouts also wrap rows that reach LARGE_ROW_WIDTH.
                    || (tiled && x >= LARGE_ROW_WIDTH)) {
                if (previousDepth != Integer.MIN_VALUE) {
                    // x - 18 drops the gap added after the row's last group, giving the row's true
                    // width.
                    if (centered) centerRow(groups, boxes, firstGroup, firstBox, x - 18);
                    y += rowHeight + (centered ? 42 : 24);
                }
                firstGroup = groups.size(); firstBox = boxes.size();
                x = 0; rowHeight = 0; previousDepth = layer;
            }
            List<Integer> nodes = members.get(id);
            // Only a cyclic group whose smallest node is in collapsed folds; it keeps its computed
            // width, adds no boxes and takes height 20.
            boolean folded = cyclic[id] && collapsed.contains(nodes.getFirst());
            boolean pair = centered && nodes.size() == 2 && !folded;
            // Cyclic groups start with 22 of height for the frame, and their members sit 19 below
            // the group top.
            double w = 0, h = cyclic[id] ? 22 : 0;
            if (pair) {
                NodeSize a = nodeSizes[nodes.getFirst()], b = nodeSizes[nodes.getLast()];
                // With default 116 by 44 nodes and inset 24: width 116 + 116 + 48 + 48 = 328,
                // height 27 + 44 = 71.
                w = a.width() + b.width() + 48 + 2 * cycleInset;
                h = 27 + Math.max(a.height(), b.height());
                boxes.add(new Box(nodes.getFirst(), x + cycleInset, y + 19, a.width(), a.height()));
                boxes.add(new Box(nodes.getLast(), x + w - b.width() - cycleInset,
                        y + 19, b.width(), b.height()));
            } else {
                double nodeY = y + (cyclic[id] ? 19 : 0);
                for (int node : nodes) {
                    NodeSize size = nodeSizes[node]; w = Math.max(w, size.width());
                    // In plain mode, a stacked cycle of two 116 by 44 nodes gets height 22 + 2 ×
                    // 49 = 120 and width 116 + 12 = 128.
                    h += size.height() + (cyclic[id] ? 5 : 0);
                    if (!folded) boxes.add(new Box(node, x + (cyclic[id] ? cycleInset : 0),
                            nodeY, size.width(), size.height()));
                    nodeY += size.height() + 5;
                }
                if (cyclic[id]) w += 2 * cycleInset;
                if (folded) h = 20;
            }
            groups.add(new Group(nodes.getFirst(), nodes, cyclic[id], folded, x, y, w, h));
            // Groups in a row are 18 apart, and the row is as tall as its tallest group.
            x += w + 18; rowHeight = Math.max(rowHeight, h);
        }
        // The last row never meets a depth change, so it is centered here.
        if (centered && !groups.isEmpty()) centerRow(groups, boxes, firstGroup, firstBox, x - 18);
        return new Drawing(List.copyOf(groups), List.copyOf(boxes), groupOf,
                matches == null ? Set.of() : Set.copyOf(matches));
    }

    private static void centerRow(
            List<Group> groups, List<Box> boxes, int firstGroup, int firstBox, double width) {
        // Shifting every entry left by half the row width centers the row on x = 0; a 328-wide row
        // starts at -164.
        double shift = width / 2;
        for (int i = firstGroup; i < groups.size(); i++) {
            Group g = groups.get(i);
            groups.set(i, new Group(g.id(), g.nodes(), g.cyclic(), g.collapsed(),
                    g.x() - shift, g.y(), g.width(), g.height()));
        }
        for (int i = firstBox; i < boxes.size(); i++) {
            Box b = boxes.get(i);
            boxes.set(i, new Box(b.node(), b.x() - shift, b.y(), b.width(), b.height()));
        }
    }

    private static List<List<Integer>> adjacency(int n) {
        ArrayList<List<Integer>> result = new ArrayList<>(n);
        for (int i = 0; i < n; i++) result.add(new ArrayList<>());
        return result;
    }

    /**
     * Side padding of cyclic frames in centered layouts; plain layouts use 6.
     */
    static final int CYCLE_SIDE_INSET = 24;

    /** Node count at which the centered layout switches to large-graph sizing. */
    static final int LARGE_GRAPH = 1024;

    /** Default node size for large centered layouts. */
    static final NodeSize LARGE_SIZE = new NodeSize(160, 45);

    /** Row width at which large centered layouts wrap. */
    private static final int LARGE_ROW_WIDTH = 17088;
}
