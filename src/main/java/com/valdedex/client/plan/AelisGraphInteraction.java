/*
 * Keeps client-side overrides that dragging applies to a laid-out plan graph. Stored positions
 * replace only the x and y of the layout's boxes, which keep their computed size. boxes() moves
 * the last grabbed node to the end of the list so it paints on top, and nodeAt hit-tests that same
 * list. beginDrag records where the pointer grabbed the box, and dragTo then moves that node until
 * release.
 */
package com.valdedex.client.plan;

import com.valdedex.client.plan.AelisGraphLayout.Box;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Client-only presentation state for plan graph dragging. */
public final class AelisGraphInteraction {
    /**
     * Half-open rectangle: a point on the right or bottom edge is outside, so two touching boxes
     * never both claim it.
     */
    public record Bounds(double x, double y, double width, double height) {
        public boolean contains(double px, double py) {
            return px >= x && px < x + width && py >= y && py < y + height;
        }
    }

    /**
     * Maps node index to dragged position; only x and y are read back, and the stored width and
     * height are ignored.
     */
    private final Map<Integer, Box> positions = new HashMap<>();
    /**
     * Padding groupBounds adds on each side of a group; the layout itself pads cyclic frames with
     * 6 in plain mode and CYCLE_SIDE_INSET when centered.
     */
    private final int cycleSideInset;
    private final int positionLimit;
    /**
     * -1 means no drag is in progress; release resets only this, so the last dragged node stays in
     * front.
     */
    private int draggedNode = -1;
    private int foregroundNode = -1;
    private double offsetX;
    private double offsetY;

    public AelisGraphInteraction() {
        this(6, 200000);
    }

    AelisGraphInteraction(int cycleSideInset) {
        this(cycleSideInset, 4000000);
    }

    private AelisGraphInteraction(
            int cycleSideInset,
            int positionLimit) {
        this.cycleSideInset = cycleSideInset;
        this.positionLimit = positionLimit;
    }

    /**
     * Copies positions and the front node but not the drag state, so the copy starts idle.
     */
    AelisGraphInteraction snapshot() {
        AelisGraphInteraction copy = new AelisGraphInteraction(cycleSideInset, positionLimit);
        copy.positions.putAll(positions);
        copy.foregroundNode = foregroundNode;
        return copy;
    }

    public List<Box> boxes(AelisGraphLayout.Drawing drawing) {
        ArrayList<Box> result = new ArrayList<>(drawing.boxes().size());
        Box foreground = null;
        for (Box base : drawing.boxes()) {
            Box position = positions.get(base.node());
            Box box = position == null
                    ? base : new Box(base.node(), position.x(), position.y(),
                            base.width(), base.height());
            if (box.node() == foregroundNode) { foreground = box; } else { result.add(box); }
        }
        if (foreground != null) { result.add(foreground); }
        return result;
    }

    public Box nodeAt(AelisGraphLayout.Drawing drawing, double x, double y) {
        List<Box> boxes = boxes(drawing);
        // Walks from the end so that, where boxes overlap, the front node and later boxes win.
        for (int i = boxes.size() - 1; i >= 0; i--) {
            Box box = boxes.get(i);
            if (new Bounds(box.x(), box.y(), box.width(), box.height()).contains(x, y)) return box;
        }
        return null;
    }

    public boolean beginDrag(AelisGraphLayout.Drawing drawing, double x, double y) {
        return beginDrag(nodeAt(drawing, x, y), x, y);
    }

    boolean beginDrag(Box box, double x, double y) {
        // Ends any earlier drag first, so a press on empty space also stops dragging while keeping
        // stored positions.
        release();
        if (box == null) return false;
        draggedNode = box.node();
        foregroundNode = draggedNode;
        // Pressing at (130, 60) on a box at (100, 40) stores (30, 20), so dragTo(200, 100) places
        // the box at (170, 80).
        offsetX = x - box.x();
        offsetY = y - box.y();
        return true;
    }

    public boolean dragTo(double x, double y) {
        if (draggedNode < 0 || !Double.isFinite(x) || !Double.isFinite(y)) return false;
        positions.put(draggedNode, new Box(draggedNode, Math.clamp(x - offsetX, -positionLimit, positionLimit),
                Math.clamp(y - offsetY, -positionLimit, positionLimit)));
        return true;
    }

    Box draggedBox(Box base) {
        // Null when this is not the dragged node or dragTo has not yet stored a position for it.
        if (base == null || base.node() != draggedNode) return null;
        Box position = positions.get(draggedNode);
        return position == null ? null : new Box(draggedNode, position.x(), position.y(),
                base.width(), base.height());
    }

    public boolean dragging() { return draggedNode >= 0; }
    public void release() { draggedNode = -1; }

    public void clear() {
        release();
        foregroundNode = -1;
        positions.clear();
    }

    public Bounds groupBounds(AelisGraphLayout.Group group, List<Box> boxes) {
        if (group.collapsed()) return new Bounds(group.x(), group.y(), group.width(), group.height());
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (Box box : boxes) {
            if (!group.nodes().contains(box.node())) continue;
            minX = Math.min(minX, box.x());
            minY = Math.min(minY, box.y());
            maxX = Math.max(maxX, box.x() + box.width());
            maxY = Math.max(maxY, box.y() + box.height());
        }
        // If no member box is in the list, the minimum stays infinite and the layout rectangle is
        // used.
        if (!Double.isFinite(minX)) return new Bounds(group.x(), group.y(), group.width(), group.height());
        // Pads 19 above and 8 below, matching the layout's cyclic frames; with inset 6, one 116 by
        // 44 box at (0, 19) gives bounds (-6, 0, 128, 71).
        return new Bounds(minX - cycleSideInset, minY - 19,
                maxX - minX + 2 * cycleSideInset, maxY - minY + 27);
    }
}
