/*
 * Builds, from a plan graph and a layout drawing, a fixed scene of node boxes, cyclic-group frames
 * and wire marks (line segments and arrowheads), then answers viewport and point queries through
 * three spatial indices. The constructor maps boxes by node and frames by node, records the
 * distinct group rows as layers, groups the edges by consumer into contiguous rows, and routes
 * each distinct pair of endpoints once through link or loop and then route. Every index position
 * equals a paint-order position in boxes, cycles or marks, so hit tests keep the highest matching
 * index. Viewport results are cached in one reused Visible object until the viewport changes.
 */
package com.valdedex.client.plan;

import com.valdedex.plan.AelisPlanGraph;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

/**
 * Immutable render/hit scene for a fixed drawing and graph.
 *
 * <p>Boxes, cycle frames and wire marks are built once and indexed spatially, so
 * viewport queries and hit tests don't walk every element.</p>
 */
final class AelisGraphScene {
    /**
     * Indexed by node id; a slot stays null when the drawing gives that node no box.
     */
    private final AelisGraphLayout.Box[] boxes;
    /**
     * Node boxes in the order the interaction returns them; nodeIndex positions refer to this
     * array.
     */
    private final AelisGraphLayout.Box[] nodesInPaintOrder;
    /**
     * Frame of the cyclic group each node belongs to, or null for nodes outside any cyclic group.
     */
    private final Cycle[] cycleByNode;
    /**
     * Frames in the drawing's group order; cycleIndex positions refer to this array.
     */
    private final Cycle[] cycles;
    /**
     * Marks in routing order; markIndex positions refer to this array.
     */
    private final Mark[] marks;
    /**
     * Group y values with consecutive repeats dropped; the binary search in firstLayerAtOrBelow
     * needs them ascending.
     */
    private final double[] layers;
    /**
     * Row starts: the provider edges of consumer c are providerEdges from providerOffsets[c] up to
     * providerOffsets[c + 1].
     */
    private final int[] providerOffsets;
    private final List<AelisPlanGraph.Edge> providerEdges;
    private final SpatialIndex nodeIndex;
    private final SpatialIndex cycleIndex;
    private final SpatialIndex markIndex;
    /**
     * Union of the node, frame and mark extents, or an empty rectangle at the origin when all
     * three are empty.
     */
    private final AelisGraphInteraction.Bounds bounds;

    /**
     * Frame of a cyclic group. Its header is the top strip, or the whole frame when
     * the group is collapsed.
     */
    record Cycle(AelisGraphLayout.Group group, AelisGraphInteraction.Bounds bounds) {
        /**
         * Checks only y, against a 17-unit strip from the frame top; cycleAt calls it after the
         * index has confirmed that the frame contains the point.
         */
        boolean headerContains(double y) {
            return group.collapsed() || y < this.bounds.y() + 17.0;
        }
    }

    /**
     * Runs from a consumer to its input node; internal is set only for non-alternative wires
     * inside one group.
     */
    record Wire(int from, int to, boolean internal, boolean alternative) {}

    /** One screen-space polyline or directional endpoint belonging to a logical wire. */
    sealed interface Mark permits Segment, Arrow {
        Wire wire();

        AelisGraphInteraction.Bounds bounds();
    }

    /** Axis-aligned run of pixels from start to end inclusive. */
    record Segment(Wire wire, boolean horizontal, int fixed, int start, int end)
            implements Mark {
        @Override
        public AelisGraphInteraction.Bounds bounds() {
            // The end is inclusive, so start 3 and end 5 give a span of 3 pixels.
            int span = end - start + 1;
            return horizontal
                    ? new AelisGraphInteraction.Bounds(start, fixed, span, 1.0)
                    : new AelisGraphInteraction.Bounds(fixed, start, 1.0, span);
        }
    }

    /** Arrowhead: the tip plus three pairs of dots spreading back from it. */
    static final class Arrow implements Mark {
        /**
         * The tip plus three pairs of side dots.
         */
        static final int DOTS = 7;
        private final Wire wire;
        private final long[] dots = new long[DOTS];
        private final AelisGraphInteraction.Bounds bounds;

        Arrow(Wire wire, int x, int y, int dx, int dy) {
            this.wire = wire;
            dots[0] = point(x, y);
            for (int i = 1; i <= 3; i++) {
                // Each step i moves back against the direction and out to both sides; for (dx, dy)
                // = (1, 0) step 2 gives (x-2, y+2) and (x-2, y-2), a chevron opening to the left.
                dots[2 * i - 1] = point(x - dx * i + dy * i, y - dy * i + dx * i);
                dots[2 * i] = point(x - dx * i - dy * i, y - dy * i - dx * i);
            }
            // For (1, 0) this gives x-3 with width 4 and y-3 with height 7, which covers every
            // dot; for (-1, 0) the max picks 0, so the box starts at x and reaches back to x+3.
            this.bounds = new AelisGraphInteraction.Bounds(
                    x - 3 * Math.max(dx, Math.abs(dy)),
                    y - 3 * Math.max(dy, Math.abs(dx)),
                    dx == 0 ? 7.0 : 4.0,
                    dy == 0 ? 7.0 : 4.0
            );
        }

        @Override
        public Wire wire() {
            return wire;
        }

        @Override
        public AelisGraphInteraction.Bounds bounds() {
            return bounds;
        }

        int x(int dot) {
            // The arithmetic shift brings back the x stored in the high half with its sign.
            return (int) (dots[dot] >> 32);
        }

        int y(int dot) {
            // The narrowing cast keeps only the low 32 bits, which restores y with its sign.
            return (int) dots[dot];
        }

        private static long point(int x, int y) {
            // Without the unsigned widening, a negative y such as -1 would sign-extend and
            // overwrite every x bit.
            return (long) x << 32 | Integer.toUnsignedLong(y);
        }
    }

    /** Reused result of the last viewport query. */
    private final Visible visible = new Visible();

    AelisGraphScene(AelisPlanGraph graph, AelisGraphLayout.Drawing drawing,
                    AelisGraphInteraction interaction) {
        // Node ids are taken to lie in [0, n), the range used to size every per-node array.
        int n = graph.keys().size();
        this.boxes = new AelisGraphLayout.Box[n];
        this.nodesInPaintOrder = interaction.boxes(drawing).toArray(AelisGraphLayout.Box[]::new);
        this.cycleByNode = new Cycle[n];
        AelisGraphInteraction.Bounds[] endpoints = new
                AelisGraphInteraction.Bounds[n];

        AelisGraphInteraction.Bounds[] nodeBounds = new
                AelisGraphInteraction.Bounds[nodesInPaintOrder.length];
        // nodeBounds follows paint order for the index, while endpoints is keyed by node for
        // routing.
        for (int i = 0; i < nodesInPaintOrder.length; i++) {
            AelisGraphLayout.Box box = nodesInPaintOrder[i];
            boxes[box.node()] = box;
            endpoints[box.node()] = nodeBounds[i] = new
                    AelisGraphInteraction.Bounds(box.x(), box.y(), box.width(),
                    box.height());
        }

        ArrayList<Cycle> cycleList = new ArrayList<>();
        // Sized for the worst case of one layer per group.
        double[] layerYs = new double[drawing.groups().size()];
        int layerCount = 0;
        int[] representative = new int[n];
        // Starts as the identity; members of collapsed groups are later mapped to the group id, so
        // every wire into the same collapsed frame shares a route key.
        Arrays.setAll(representative, i -> i);
        for (AelisGraphLayout.Group group : drawing.groups()) {
            // Appends a row only when it differs from the last one appended.
            if (layerCount == 0 || layerYs[layerCount - 1] != group.y()) {
                layerYs[layerCount++] = group.y();
            }
            // Non-cyclic groups only contribute layer rows.
            if (!group.cyclic()) continue;
            AelisGraphInteraction.Bounds cycle = cycleBounds(group, interaction);
            Cycle frame = new Cycle(group, cycle);
            cycleList.add(frame);
            for (int node : group.nodes()) {
                cycleByNode[node] = frame;
                // In a collapsed group, members' wires attach to the whole frame instead of to
                // their own boxes.
                if (group.collapsed()) {
                    endpoints[node] = cycle;
                    representative[node] = group.id();
                }
            }
        }
        this.cycles = cycleList.toArray(Cycle[]::new);
        this.layers = Arrays.copyOf(layerYs, layerCount);

        // Group the edges by consumer into contiguous rows (CSR), keeping graph order.
        List<AelisPlanGraph.Edge> edges = graph.edges();
        // Counts go into slot consumer + 1, and a running sum turns them into row starts; for
        // consumers 0, 0 and 2 with n = 3, the counts [0,2,0,1] become [0,2,2,3].
        this.providerOffsets = new int[n + 1];
        for (AelisPlanGraph.Edge edge : edges) providerOffsets[edge.consumer() + 1]++;
        for (int i = 1; i <= n; i++) providerOffsets[i] += providerOffsets[i - 1];
        // A separate write cursor per consumer, so that the row starts stay intact.
        int[] nextProvider = providerOffsets.clone();
        AelisPlanGraph.Edge[] providers = new AelisPlanGraph.Edge[edges.size()];
        // Wires between the same (possibly collapsed) endpoints are routed only once.
        ArrayList<Mark> routes = new ArrayList<>(edges.size() * 4);
        LongOpenHashSet routed = new LongOpenHashSet();
        int[] groupOf = drawing.groupOf();
        for (AelisPlanGraph.Edge edge : edges) {
            int from = edge.consumer();
            int to = edge.input();
            // Every edge is stored here before the drawing checks, so providerEdges also lists
            // wires that are never drawn.
            providers[nextProvider[from]++] = edge;
            AelisGraphInteraction.Bounds a = endpoints[from];
            AelisGraphInteraction.Bounds b = endpoints[to];
            // Skips wires with an endpoint that has no bounds, and wires whose ends share the same
            // bounds while the source has no box of its own.
            if (a == null || b == null || a == b && boxes[from] == null) continue;
            // Packs the source representative into the high 32 bits, the target representative
            // above bit 0, and the alternative flag into bit 0; from 3 to 5 with the flag set
            // gives (3 << 32) | 11.
            long route = (long) representative[from] << 32
                    | (long) representative[to] << 1 | (edge.alternative() ? 1 : 0);
            // Only the first edge with a given key is routed, and its from and to become the
            // wire's ids.
            if (!routed.add(route)) continue;
            boolean sameGroup = groupOf[from] == groupOf[to];
            Wire wire = new Wire(from, to, sameGroup && !edge.alternative(),
                    edge.alternative());
            // Self-loops and same-group plain wires run sideways; the source's frame, if any,
            // bounds the side rail.
            if (wire.internal() || from == to) {
                loop(routes, wire, a, b, cycleBounds(from));
            } else {
                // An edge into a cycle below the source ends at the top of the cycle frame.
                AelisGraphInteraction.Bounds cycle = cycleBounds(to);
                // Goes to the frame top only when the target sits in a cyclic frame of another
                // group and the source's bottom is at or above that frame's top; otherwise it goes
                // to the target box's top.
                double targetY = cycle != null && !sameGroup
                        && a.y() + a.height() <= cycle.y() ? cycle.y() : b.y();
                link(routes, wire, a, b, targetY);
            }
        }
        // Each row holds its consumer's edges in graph order, because the cursors advance in edge
        // order.
        this.providerEdges = List.of(providers);
        this.marks = routes.toArray(Mark[]::new);

        AelisGraphInteraction.Bounds[] cycleBounds =
                new AelisGraphInteraction.Bounds[cycles.length];
        for (int i = 0; i < cycles.length; i++) cycleBounds[i] = cycles[i].bounds();
        AelisGraphInteraction.Bounds[] markBounds =
                new AelisGraphInteraction.Bounds[marks.length];
        for (int i = 0; i < marks.length; i++) markBounds[i] = marks[i].bounds();
        // Built over nodeBounds, so a returned index is a paint-order position in
        // nodesInPaintOrder.
        this.nodeIndex = new SpatialIndex(nodeBounds);
        this.cycleIndex = new SpatialIndex(cycleBounds);
        this.markIndex = new SpatialIndex(markBounds);
        // An empty index reports null bounds, which Extent.add ignores.
        Extent extent = new Extent();
        extent.add(nodeIndex.bounds());
        extent.add(cycleIndex.bounds());
        extent.add(markIndex.bounds());
        this.bounds = extent.bounds();
    }

    AelisGraphLayout.Box box(int node) {
        // Returns null for ids out of range as well as for nodes without a box.
        return node >= 0 && node < boxes.length ? boxes[node] : null;
    }

    Cycle cycle(int node) {
        // boxes.length serves as the node count n.
        return node >= 0 && node < boxes.length ? cycleByNode[node] : null;
    }

    AelisGraphInteraction.Bounds cycleBounds(int node) {
        Cycle cycle = cycle(node);
        return cycle == null ? null : cycle.bounds();
    }

    AelisGraphInteraction.Bounds bounds() {
        return bounds;
    }

    /** All provider edges of the consumer in graph order, whether drawn or not. */
    List<AelisPlanGraph.Edge> providerEdges(int consumer) {
        // Returns a view over the shared edge list; out-of-range consumers get an empty list.
        return consumer >= 0 && consumer < boxes.length
                ? providerEdges.subList(providerOffsets[consumer], providerOffsets[consumer + 1])
                : List.of();
    }

    AelisGraphLayout.Box nodeAt(double x, double y) {
        // Keeps the highest matching index, which is the box painted last and therefore on top.
        int index = nodeIndex.lastAt(x, y, i -> true);
        return index < 0 ? null : nodesInPaintOrder[index];
    }

    AelisGraphLayout.Group cycleAt(double x, double y) {
        // The index only finds frames that contain the point; the filter keeps those whose header
        // holds y, and the last painted one wins.
        int index = cycleIndex.lastAt(x, y, i -> cycles[i].headerContains(y));
        return index < 0 ? null : cycles[index].group();
    }

    AelisGraphLayout.Box nodeInPaintOrder(int index) {
        return nodesInPaintOrder[index];
    }

    Cycle cycleInPaintOrder(int index) {
        return cycles[index];
    }

    Mark markInPaintOrder(int index) {
        return marks[index];
    }

    int layerCount() {
        return layers.length;
    }

    double layerY(int index) {
        return layers[index];
    }

    /** Index of the first layer whose y is at least {@code y}. */
    int firstLayerAtOrBelow(double y) {
        // A miss returns -(insertion point) - 1, and this turns it back into the insertion point;
        // with layers [0, 40, 80], y = 50 gives -3, then 2, and y = 40 gives 1.
        int index = Arrays.binarySearch(layers, y);
        return index < 0 ? -index - 1 : index;
    }

    Visible visible(AelisGraphInteraction.Bounds viewport) {
        // Recomputes only when the viewport differs from the cached one; on the first call the
        // cached viewport is null, so the query always runs.
        if (!viewport.equals(visible.viewport)) {
            visible.viewport = viewport;
            nodeIndex.query(viewport, visible.nodes);
            cycleIndex.query(viewport, visible.cycles);
            markIndex.query(viewport, visible.marks);
            // Index queries emit ids in Morton order, and sorting restores paint order; marks are
            // left unsorted until orderMarks is called.
            sort(visible.nodes);
            sort(visible.cycles);
            visible.marksOrdered = false;
        }
        return visible;
    }

    /**
     * Indices intersecting the viewport; nodes and cycles in paint order, marks once
     * {@link #orderMarks()} ran. Valid until the next viewport query.
     */
    static final class Visible {
        private AelisGraphInteraction.Bounds viewport;
        final IntArrayList nodes = new IntArrayList();
        final IntArrayList cycles = new IntArrayList();
        final IntArrayList marks = new IntArrayList();
        private boolean marksOrdered;

        /**
         * Sorts the marks at most once per viewport query.
         */
        void orderMarks() {
            if (!marksOrdered) {
                AelisGraphScene.sort(marks);
                marksOrdered = true;
            }
        }
    }

    private static void sort(IntArrayList ids) {
        // Sorts the backing array in place up to size, ignoring spare capacity.
        Arrays.sort(ids.elements(), 0, ids.size());
    }

    private AelisGraphInteraction.Bounds cycleBounds(AelisGraphLayout.Group group,
                                                     AelisGraphInteraction
                                                             interaction) {
        // A collapsed frame is exactly the group's own rectangle.
        if (group.collapsed()) {
            return new AelisGraphInteraction.Bounds(group.x(), group.y(),
                    group.width(), group.height());
        }
        // Uses the group id as the node index of a reference box; without that box the group
        // rectangle is used.
        AelisGraphLayout.Box first = boxes[group.id()];
        if (first == null) {
            return new AelisGraphInteraction.Bounds(group.x(), group.y(),
                    group.width(), group.height());
        }
        // The padding is measured once, on the reference box alone, as the difference between its
        // padded and plain bounds.
        AelisGraphInteraction.Bounds padded =
                interaction.groupBounds(group, List.of(first));
        double minX = first.x(), minY = first.y();
        double maxX = first.x() + first.width();
        double maxY = first.y() + first.height();
        // Member nodes without a box are skipped; the reference box seeds the extent.
        for (int node : group.nodes()) {
            AelisGraphLayout.Box box = boxes[node];
            if (box == null) continue;
            minX = Math.min(minX, box.x());
            minY = Math.min(minY, box.y());
            maxX = Math.max(maxX, box.x() + box.width());
            maxY = Math.max(maxY, box.y() + box.height());
        }
        // Apply the padding the interaction adds around a single box to the members' extent.
        return new AelisGraphInteraction.Bounds(minX + (padded.x() - first.x()),
                minY + (padded.y() - first.y()),
                maxX - minX + (padded.width() - first.width()),
                maxY - minY + (padded.height() - first.height()));
    }

    /** Routes a wire vertically from the bottom or top of {@code a} to the target row. */
    private static void link(List<Mark> out, Wire wire,
                             AelisGraphInteraction.Bounds a,
                             AelisGraphInteraction.Bounds b, double targetY) {
        // Both ends run through the horizontal centres of their bounds.
        int x1 = pixel(a.x() + a.width() / 2.0);
        int x2 = pixel(b.x() + b.width() / 2.0);
        // The wire goes down when the target row is at or below a's top.
        int dir = targetY >= a.y() ? 1 : -1;
        // Leaves from a's bottom edge when going down and from its top edge when going up.
        int y1 = pixel(a.y() + (dir > 0 ? a.height() : 0.0));
        // Stops 2 units above a target below, or 1 unit under the target's bottom when going up.
        int y2 = pixel(targetY + (dir > 0 ? -2.0 : b.height() + 1.0));
        // Example: a = (0,0,20,10), b = (40,50,20,10) and targetY 50 give x1 10, x2 50, y1 10, y2
        // 48 and a horizontal jog at mid 29.
        int mid = (y1 + y2) / 2;
        route(out, wire, x1, y1, x1, mid, x2, mid, x2, y2, 0, dir);
    }

    /** Routes a wire sideways between boxes, or along a side rail when they are too close. */
    private static void loop(List<Mark> out, Wire wire,
                             AelisGraphInteraction.Bounds a,
                             AelisGraphInteraction.Bounds b,
                             AelisGraphInteraction.Bounds cycle) {
        // The wire heads right when a starts left of b.
        int dir = a.x() < b.x() ? 1 : -1;
        int from = pixel(a.x() + (dir > 0 ? a.width() : 0.0));
        // The end stays 4 pixels clear of b's near side, the width of a horizontal arrowhead.
        int to = pixel(b.x() + (dir > 0 ? -4.0 : b.width() + 4.0));
        // Boxes far enough apart get a direct horizontal route.
        if (a != b && (to - from) * dir >= 12) {
            // Rightward wires use one third of the height and leftward wires two thirds, so the
            // two directions between the same pair stay apart.
            double port = dir > 0 ? 1.0 / 3.0 : 2.0 / 3.0;
            int y1 = pixel(a.y() + a.height() * port);
            int y2 = pixel(b.y() + b.height() * port);
            // The vertical jog sits 2 pixels back from the midpoint, against the direction of
            // travel.
            int mid = (from + to) / 2 - dir * 2;
            route(out, wire, from, y1, mid, y1, mid, y2, to, y2, dir, 0);
            return;
        }
        // The rail is on the right when b is at or below a.
        boolean right = b.y() >= a.y();
        // On the left side the wire starts one pixel outside a's left edge.
        int x1 = pixel(a.x() + (right ? a.width() : -1.0));
        int x2 = pixel(b.x() + (right ? b.width() + 4.0 : -4.0));
        // The rail runs inside the cycle frame's edge, or beside the boxes without a frame.
        int rail = cycle == null ? (right ? Math.max(x1, x2) + 15 : Math.min(x1, x2) - 15)
                : pixel(right ? cycle.x() + cycle.width() - 6.0 : cycle.x() + 6.0);
        // Leaves at half of a's height, capped at 15 below its top, and arrives 4 above b's
        // bottom, capped at 30 below its top.
        int y1 = pixel(a.y() + Math.min(a.height() / 2.0, 15.0));
        int y2 = pixel(b.y() + Math.min(b.height() - 4.0, 30.0));
        // The arrowhead points back from the rail toward b: left on a right rail, right on a left
        // rail.
        route(out, wire, x1, y1, rail, y1, rail, y2, x2, y2, right ? -1 : 1, 0);
    }

    /** Straight routes of plain wires become one segment; every route ends in an arrow. */
    private static void route(List<Mark> out, Wire wire,
                              int x1, int y1, int x2, int y2,
                              int x3, int y3, int x4, int y4,
                              int dx, int dy) {
        // Alternative wires always keep three separate pieces, even when the points are collinear.
        boolean joined = !wire.alternative() && x2 == x3 && y2 == y3;
        // Four points on one row collapse into a single horizontal segment from the leftmost to
        // the rightmost x.
        if (joined && y1 == y2 && y2 == y4) {
            segment(out, wire, Math.min(x2, Math.min(x1, x4)), y1,
                    Math.max(x2, Math.max(x1, x4)), y1);
        } else if (joined && x1 == x2 && x2 == x4) {
            segment(out, wire, x1, Math.min(y2, Math.min(y1, y4)),
                    x1, Math.max(y2, Math.max(y1, y4)));
        } else {
            // A piece whose ends coincide becomes a one-pixel horizontal segment.
            segment(out, wire, x1, y1, x2, y2);
            segment(out, wire, x2, y2, x3, y3);
            segment(out, wire, x3, y3, x4, y4);
        }
        // Every route ends in an arrowhead at its last point, pointing along (dx, dy).
        out.add(new Arrow(wire, x4, y4, dx, dy));
    }

    private static void segment(List<Mark> out, Wire wire,
                                int x1, int y1, int x2, int y2) {
        // Equal y values give a horizontal segment; otherwise the segment is taken as vertical at
        // x1, so the pieces are expected to be axis-aligned.
        out.add(y1 == y2
                ? new Segment(wire, true, y1, Math.min(x1, x2), Math.max(x1, x2))
                : new Segment(wire, false, x1, Math.min(y1, y2), Math.max(y1, y2)));
    }

    /** Floors a world coordinate to a pixel. */
    private static int pixel(double world) {
        // Floors instead of truncating, so -0.5 maps to -1 and not to 0.
        return (int) Math.floor(world);
    }

    private static boolean intersects(AelisGraphInteraction.Bounds a,
                                      AelisGraphInteraction.Bounds b) {
        // Strict comparisons: rectangles that only touch edges do not intersect.
        return a.x() < b.x() + b.width() && a.x() + a.width() > b.x()
                && a.y() < b.y() + b.height() && a.y() + a.height() > b.y();
    }

    private static final class Extent {
        /**
         * Infinite seeds let the first added rectangle set every side.
         */
        double left = Double.POSITIVE_INFINITY;
        double top = Double.POSITIVE_INFINITY;
        double right = Double.NEGATIVE_INFINITY;
        double bottom = Double.NEGATIVE_INFINITY;

        void add(AelisGraphInteraction.Bounds b) {
            if (b == null) return;
            left = Math.min(left, b.x());
            top = Math.min(top, b.y());
            right = Math.max(right, b.x() + b.width());
            bottom = Math.max(bottom, b.y() + b.height());
        }

        AelisGraphInteraction.Bounds bounds() {
            // left <= right fails only when nothing was added, which yields an empty rectangle at
            // the origin.
            return left <= right
                    ? new AelisGraphInteraction.Bounds(left, top, right - left,
                    bottom - top)
                    : new AelisGraphInteraction.Bounds(0, 0, 0, 0);
        }
    }

    /**
     * Bounding-volume tree over bounds sorted by the Morton key of their centres. Each
     * leaf holds a contiguous key range with its own tight envelope. Fully covered
     * branches are emitted as whole ranges.
     */
    private static final class SpatialIndex {
        /**
         * Ranges of this size or smaller become leaves.
         */
        private static final int LEAF_SIZE = 12;
        private final AelisGraphInteraction.Bounds[] entries;
        /**
         * Entry ids sorted by Morton key; every branch covers a contiguous slice of this array.
         */
        private final int[] order;
        private final Branch root;

        private record Branch(AelisGraphInteraction.Bounds bounds, int from, int to,
                              Branch left, Branch right) {}

        SpatialIndex(AelisGraphInteraction.Bounds[] entries) {
            this.entries = entries;
            this.order = new int[entries.length];
            if (entries.length == 0) {
                root = null;
                return;
            }
            Extent extent = new Extent();
            for (AelisGraphInteraction.Bounds b : entries) extent.add(b);
            AelisGraphInteraction.Bounds all = extent.bounds();
            // Maps the overall extent onto the 16-bit grid 0..65535 on each axis.
            double xScale = 65535.0 / all.width();
            double yScale = 65535.0 / all.height();
            long[] keys = new long[entries.length];
            for (int i = 0; i < entries.length; i++) {
                AelisGraphInteraction.Bounds b = entries[i];
                // Uses each entry's centre, relative to the extent's top-left corner.
                int x = (int) ((b.x() - all.x() + b.width() / 2.0) * xScale);
                int y = (int) ((b.y() - all.y() + b.height() / 2.0) * yScale);
                // x fills the even bits and y the odd bits; x = 3 and y = 1 give 0b0101 | 0b0010 =
                // 7.
                int morton = spread(x) | spread(y) << 1;
                // The key goes in the high half and the entry index in the low half, so ties sort
                // by index and the id is recoverable.
                keys[i] = (long) morton << 32 | i;
            }
            Arrays.sort(keys);
            // The int cast keeps the low half, which is the entry id.
            for (int i = 0; i < keys.length; i++) order[i] = (int) keys[i];
            root = build(0, order.length);
        }

        AelisGraphInteraction.Bounds bounds() {
            return root == null ? null : root.bounds();
        }

        /** Spreads the low 16 bits so that a zero bit sits between each pair. */
        private static int spread(int value) {
            // Each step halves the shift and the mask spacing; 0b1011 ends as 0b1000101.
            value = (value | value << 8) & 0x00ff00ff;
            value = (value | value << 4) & 0x0f0f0f0f;
            value = (value | value << 2) & 0x33333333;
            return (value | value << 1) & 0x55555555;
        }

        private Branch build(int from, int to) {
            Extent extent = new Extent();
            // Leaves store only their range and a tight envelope of their entries.
            if (to - from <= LEAF_SIZE) {
                for (int i = from; i < to; i++) extent.add(entries[order[i]]);
                return new Branch(extent.bounds(), from, to, null, null);
            }
            // Splits by count at the middle of the sorted range, not by position.
            int mid = (from + to) >>> 1;
            Branch left = build(from, mid);
            Branch right = build(mid, to);
            extent.add(left.bounds());
            extent.add(right.bounds());
            return new Branch(extent.bounds(), from, to, left, right);
        }

        void query(AelisGraphInteraction.Bounds viewport, IntArrayList out) {
            out.clear();
            query(root, viewport, out);
        }

        private void query(Branch branch, AelisGraphInteraction.Bounds viewport,
                           IntArrayList out) {
            // Prunes branches whose envelope misses the viewport.
            if (branch == null || !intersects(branch.bounds(), viewport)) return;
            AelisGraphInteraction.Bounds b = branch.bounds();
            // A branch wholly inside the viewport is appended as its whole range, with no
            // per-entry test.
            if (b.x() >= viewport.x() && b.y() >= viewport.y()
                    && b.x() + b.width() <= viewport.x() + viewport.width()
                    && b.y() + b.height() <= viewport.y() + viewport.height()) {
                // Copies order[from, to) onto the end of out.
                out.addElements(out.size(), order, branch.from(), branch.to()
                        - branch.from());
                return;
            }
            if (branch.left() != null) {
                query(branch.left(), viewport, out);
                query(branch.right(), viewport, out);
                return;
            }
            // A partly covered leaf tests each of its entries.
            for (int i = branch.from(); i < branch.to(); i++) {
                int id = order[i];
                if (intersects(entries[id], viewport)) out.add(id);
            }
        }

        /**
         * Returns -1 when no entry contains the point or passes the filter.
         */
        int lastAt(double x, double y, IntPredicate filter) {
            return lastAt(root, x, y, filter, -1);
        }

        private int lastAt(Branch branch, double x, double y,
                           IntPredicate filter, int best) {
            // Skips subtrees whose envelope does not contain the point, keeping the best id found
            // so far.
            if (branch == null || !branch.bounds().contains(x, y)) return best;
            if (branch.left() != null) {
                best = lastAt(branch.left(), x, y, filter, best);
                return lastAt(branch.right(), x, y, filter, best);
            }
            for (int i = branch.from(); i < branch.to(); i++) {
                int id = order[i];
                // Keeps the largest id, the one painted last; the cheap id comparison runs before
                // the containment test and the filter.
                if (id > best && entries[id].contains(x, y) && filter.test(id)) best = id;
            }
            return best;
        }
    }
}
