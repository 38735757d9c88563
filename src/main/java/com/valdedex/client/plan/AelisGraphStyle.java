/*
 * Draws the crafting plan graph: the palette, node card sizing, the dotted canvas plate, cycle
 * group headers, node cards and wires. draw chooses between a detailed path and a raster path. In
 * the detailed path, each visible wire mark is stroked in scene coordinates clipped to the
 * viewport, and cards are painted on top. The raster path is used at overview zoom, or when more
 * than DENSE_MARKS marks are visible. It projects marks into per-ink BitSet pixel runs, caches
 * them by Visible identity, viewport, zoom, selection and mode, and repaints them under a scaled
 * pose; invalidate drops that cache.
 */
package com.valdedex.client.plan;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AmountFormat;

import com.valdedex.client.CraftingPlanAmountFormatter;
import com.valdedex.plan.AelisPlanGraph;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Palette, node cards and wire drawing for the crafting plan graph.
 */
final class AelisGraphStyle {

    /** Foreground ink. */
    static final int INK = 0xFF302B43;
    static final int MUTED = 0xFF625E77;
    static final int PANEL = 0xFFF5F2FA;
    static final int BORDER = 0xFFB9B1CB;
    static final int VIOLET = 0xFF69509B;
    static final int PINK = 0xFF923E72;
    static final int AMBER = 0xFF895011;
    static final int BLUE = 0xFF3F5F9B;
    static final int GREEN = 0xFF356C54;

    /**
     * Used for cycle group borders in cards and as the CYCLE_BAR entry of the overview palette.
     */
    private static final int CYCLE_BORDER = 0xFFC084A9;
    /**
     * Overview threshold for graphs with at least LARGE_GRAPH keys; smaller graphs switch only
     * below 0.2.
     */
    private static final double OVERVIEW_ZOOM = 0.32;
    /**
     * Above this count of visible marks, the detailed view sends wires through the raster instead
     * of issuing one fill per mark.
     */
    private static final int DENSE_MARKS = 4096;
    /**
     * Ink indices returned by wireInk and by the bar code. They index WIRE_INKS (entries 0–5) and
     * OVERVIEW_INKS (entries 0–8), so their values must match the array positions; CYCLE_BAR,
     * NODE_BAR and FOCUS_BAR exist only in the overview palette.
     */
    private static final int ALTERNATIVE = 0;
    private static final int ALTERNATIVE_ARROW = 1;
    private static final int ORDINARY = 2;
    private static final int INTERNAL = 3;
    private static final int MISSING = 4;
    private static final int FOCUSED = 5;
    private static final int CYCLE_BAR = 6;
    private static final int NODE_BAR = 7;
    private static final int FOCUS_BAR = 8;
    private static final int[] WIRE_INKS = {
            0xFF80758F,         // Alternative route, drawn dashed.
            0xFF80758F,         // Same ink for alternative arrows, which are never dashed.
            0xFF817D99,         // Ordinary plan relation.
            PINK,               // Internal wire.
            AMBER,              // Missing quantity.
            VIOLET              // Wires touching the focused entry.
    };
    /**
     * Nine overview inks, one per index 0–8; the last three colour cycle bars, node bars and the
     * focused bar.
     */
    private static final int[] OVERVIEW_INKS = {
            0xFFCFC6D7, 0xFFCFC6D7, 0xFFBEB6D0, 0xFFD1A1C3, AMBER, VIOLET,
            CYCLE_BORDER, 0xFF9E8AB8, VIOLET
    };

    /**
     * Holds the pixel-run cache between frames, which is why draw is an instance method.
     */
    private final Raster raster = new Raster();

    /**
     * Precomputed text, colours and size of one node card; large cards always carry LARGE_SIZE.
     */
    record Card(List<FormattedCharSequence> name, Component status, String amount, int ink, int fill, AelisGraphLayout.NodeSize size) {
    }

    static Component label(String id, Object... args) {
        return Component.translatable("gui.valdedex.plan.tree." + id, args);
    }

    /**
     * State priority is missing, then target, then cyclic, then craft, then stored, else plain
     * input showing demand. For example, missing 0, not target, cyclic 0, craft 5 gives
     * "node_craft", BLUE and quantity 5. A zero quantity leaves the amount text empty.
     */
    static Card card(Font font, AelisPlanRows.Row<AEKey> row, boolean target, boolean large) {
        var quantity = row.demand();
        var state = "node_input";
        int ink = MUTED;
        int fill = 0xFFFAF8FC;

        if (row.missing().signum() > 0) {
            quantity = row.missing();
            state = "node_missing";
            ink = AMBER;
            fill = 0xFFFFF3E0;
        } else if (target) {
            state = "node_target";
            ink = VIOLET;
            fill = 0xFFF2E9FF;
        } else if (row.cyclic().signum() > 0) {
            quantity = row.cyclic();
            state = "node_cyclic";
            ink = PINK;
            fill = 0xFFFFECF7;
        } else if (row.craft().signum() > 0) {
            quantity = row.craft();
            state = "node_craft";
            ink = BLUE;
            fill = 0xFFEDF3FF;
        } else if (row.stored().signum() > 0) {
            quantity = row.stored();
            state = "node_stored";
            ink = GREEN;
            fill = 0xFFECF7EF;
        }

        var status = label(state);
        // The amount is prefixed with a multiplication sign, e.g. "×" followed by the formatted
        // count.
        var quantityText = quantity.signum() == 0 ? "" : "\u00D7"
                + CraftingPlanAmountFormatter.format(row.key(), quantity, AmountFormat.SLOT);
        // Small cards are at least 96 wide and take the wider of two things: the name column
        // (capped at 126) plus 35 for the icon, or the status plus amount plus 22. Example: name
        // 200, status 40, amount 30 gives max(161, 92) = 161, so names wrap at 126.
        int width = large ? AelisGraphLayout.LARGE_SIZE.width()
                : Math.max(96, Math.max(35 + Math.min(126, font.width(row.name())),
                22 + font.width(status) + font.width(quantityText)));
        var name = font.split(Component.literal(row.name()), width - 35);

        // Large nodes have a fixed size, so at most two name lines fit.
        if (large && name.size() > 2) {
            name = name.subList(0, 2);
        }
        // Small card height is 23 for the footer plus at least 22 for the name block. With a line
        // height of 9, three lines give 23 + 30 = 53, while one line still gives 45.
        int height = large ? AelisGraphLayout.LARGE_SIZE.height()
                : 23 + Math.max(22, name.size() * (font.lineHeight + 1));
        return new Card(name, status, quantityText, ink, fill, large
                ? AelisGraphLayout.LARGE_SIZE : new AelisGraphLayout.NodeSize(width, height));
    }

    /**
     * Paints the rounded, dotted background plate of the graph area.
     */
    static void canvas(GuiGraphics graphics, int left, int top, int right, int bottom) {
        // An empty or inverted rectangle draws nothing.
        if (right <= left || bottom <= top) {
            return;
        }

        graphics.drawManaged(() -> {
            rounded(graphics, left, top, right, bottom, 0xFFF4F0F9, BORDER);
            // The gradient is inset 2 pixels to keep the border visible, and is only drawn when
            // that inset leaves a non-empty area. Dots follow on a 9-pixel grid, starting 7 in and
            // stopping 3 before the far edges.
            if (right - left >= 6 && bottom - top >= 6) {
                graphics.fillGradient(left + 2, top + 2, right - 2, bottom - 2, 0xFFF1EAF8, 0xFFFAF8FC);
                for (int y = top + 7; y < bottom - 3; y += 9) {
                    for (int x = left + 7; x < right - 3; x += 9) {
                        graphics.fill(x, y, x + 1, y + 1, 0xFFCFC3E0);
                    }
                }
            }
        });
    }

    /**
     * Three overlapping border rectangles cut a two-pixel bevel into each corner, then two fill
     * rectangles one pixel further in leave a one-pixel rim. Below 5 pixels in either direction
     * the insets would cross, so nothing is drawn.
     */
    static void rounded(GuiGraphics graphics, int x, int y, int right, int bottom, int fill, int border) {
        if (right - x < 5 || bottom - y < 5) {
            return;
        }
        graphics.fill(x + 2, y, right - 2, bottom, border);
        graphics.fill(x + 1, y + 1, right - 1, bottom - 1, border);
        graphics.fill(x, y + 2, right, bottom - 2, border);
        graphics.fill(x + 2, y + 1, right - 2, bottom - 1, fill);
        graphics.fill(x + 1, y + 2, right - 1, bottom - 2, fill);
    }

    /**
     * Draws a 13 by 10 plate with a vertical divider and two short strokes on its right half.
     */
    static void panelIcon(GuiGraphics graphics, int x, int y, int color) {
        rounded(graphics, x, y, x + 13, y + 10, 0xFFF0E9F7, color);
        graphics.fill(x + 7, y + 1, x + 8, y + 9, color);
        graphics.fill(x + 9, y + 3, x + 11, y + 4, color);
        graphics.fill(x + 9, y + 6, x + 11, y + 7, color);
    }

    /**
     * Example: at zoom 0.3, a graph with LARGE_GRAPH keys is in overview (0.3 < 0.32), while a
     * smaller graph stays detailed (0.3 ≥ 0.2).
     */
    static boolean overview(AelisPlanGraph graph, double zoom) {
        // Large graphs switch to the overview at a closer zoom.
        return zoom < (graph.keys().size() >= AelisGraphLayout.LARGE_GRAPH ? OVERVIEW_ZOOM : 0.2);
    }

    /**
     * The viewport bounds are compared directly with scene coordinates. If cardFor returns null,
     * that node's card is skipped. The target and connected nodes get highlighted cards, and the
     * dragged box is painted last so it sits above everything.
     */
    void draw(GuiGraphics graphics, Minecraft minecraft, Font font,
              AelisPlanGraph graph, AelisGraphScene scene,
              IntFunction<Card> cardFor, IntPredicate missing, int target, Set<Integer> connected,
              boolean guides, AelisGraphInteraction.Bounds viewport, double zoom,
              AelisGraphLayout.Box dragged) {
        if (viewport.width() <= 0 || viewport.height() <= 0) {
            return;
        }
        // The same Visible object is used for wires and nodes, and the raster cache compares it by
        // identity.
        var visible = scene.visible(viewport);
        boolean overview = overview(graph, zoom);

        graphics.drawManaged(() -> {
            if (overview) {
                // In overview, the raster draws wires plus bars for cycles and nodes, and cards
                // are skipped after the managed block.
                raster.draw(graphics, scene, visible, missing, target, viewport, zoom, true);
                return;
            }
            var wires = new Wires(graphics, viewport);
            if (guides) {
                guides(graphics, font, scene, wires);
            }
            // Cycle plates are painted before wires so wires run over them.
            for (int i = 0; i < visible.cycles.size(); i++) {
                var cycle = scene.cycleInPaintOrder(visible.cycles.getInt(i));
                group(graphics, font, cycle.group(), cycle.bounds());
            }
            if (visible.marks.size() > DENSE_MARKS) {
                raster.draw(graphics, scene, visible, missing, target, viewport, zoom, false);
            } else {
                // Marks are then read in order. The ink is recomputed only when the wire object
                // differs from the previous mark's wire, so consecutive marks of one wire reuse
                // it.
                visible.orderMarks();
                AelisGraphScene.Wire active = null;
                int activeInk = 0;
                for (int i = 0; i < visible.marks.size(); i++) {
                    var mark = scene.markInPaintOrder(visible.marks.getInt(i));
                    if (mark.wire() != active) {
                        active = mark.wire();
                        activeInk = WIRE_INKS[wireInk(active, missing, target, false)];
                    }
                    if (mark instanceof AelisGraphScene.Segment segment) {
                        // Only alternative-route segments are dashed.
                        wires.stroke(segment.horizontal(), segment.fixed(), segment.start(), segment.end(), activeInk, active.alternative());
                    } else if (mark instanceof AelisGraphScene.Arrow arrow) {
                        wires.arrow(arrow, activeInk);
                    }
                }
            }
        });
        if (overview) {
            return;
        }

        // Cards come after the wire pass so they cover the wires. The card being dragged is
        // skipped here and drawn at its dragged box instead.
        for (int i = 0; i < visible.nodes.size(); i++) {
            var box = scene.nodeInPaintOrder(visible.nodes.getInt(i));
            int node = box.node();
            if (dragged == null || dragged.node() != node) {
                var card = cardFor.apply(node);
                if (card != null) {
                    drawCard(graphics, minecraft, font, graph.keys().get(node), box, card,
                            target == node, connected.contains(node));
                }
            }
        }
        if (dragged != null) {
            int node = dragged.node();
            // Passing target as true gives the dragged card its ink border and halo.
            drawCard(graphics, minecraft, font, graph.keys().get(node), dragged,
                    cardFor.apply(node), true, false);
        }
    }

    void invalidate() {
        // draw compares only the Visible reference, viewport, zoom, target and mode, so scene
        // changes that keep all of those need this call.
        raster.cachedVisible = null; // forces the raster to rebuild on the next draw
    }

    /**
     * Priority is internal, then alternative, then missing (checked only outside overview), then
     * focused when either end is the target, else ordinary.
     */
    private static int wireInk(AelisGraphScene.Wire wire, IntPredicate missing, int target, boolean overview) {
        if (wire.internal()) return INTERNAL;
        if (wire.alternative()) return ALTERNATIVE;
        if (!overview && missing.test(wire.to())) return MISSING;
        return wire.from() == target || wire.to() == target ? FOCUSED : ORDINARY;
    }

    /**
     * Draws a dashed separator and an "L" label for each layer, e.g. "L07" or "L12". Labels sit 13
     * pixels inside the left edge, and separators stop 12 pixels before the right edge.
     */
    private static void guides(GuiGraphics graphics, Font font, AelisGraphScene scene, Wires wires) {
        var viewport = wires.viewport;
        int left = (int) Math.ceil(viewport.x()) + 13;
        int right = (int) Math.floor(viewport.x() + viewport.width()) - 12;
        if (right <= left) {
            return;
        }

        // Starting 24 units above the viewport top keeps a partly visible label. The break assumes
        // layer y values increase with the layer index.
        for (int layer = scene.firstLayerAtOrBelow(viewport.y() - 24.0); layer < scene.layerCount(); layer++) {
            double y = scene.layerY(layer);
            if (y > viewport.y() + viewport.height()) {
                break;
            }
            boolean root = layer == 0;
            int layerTop = (int) y;
            // No separator line above the first layer.
            if (!root) {
                // Separators sit 19 units above the layer top and use the dashed stroke so they
                // clip like wires.
                wires.stroke(true, layerTop - 19, left, right, 0xFFCFC2E0, true);
            }
            graphics.fill(left, layerTop + 5, left + 1, layerTop + 18, root ? VIOLET : 0xFFB6A7CD);
            graphics.drawString(font, "L" + (layer < 10 ? "0" : "") + layer,
                    left + 5, layerTop + 7, root ? VIOLET : MUTED, false);
        }
    }

    /**
     * Bounds are rounded outward, and a translucent copy offset by (1, 2) acts as a shadow. The
     * header band is 16 pixels tall, or fills the whole body when the group is collapsed.
     */
    private static void group(GuiGraphics graphics, Font font, AelisGraphLayout.Group group,
                              AelisGraphInteraction.Bounds box) {
        int left = (int) Math.floor(box.x());
        int top = (int) Math.floor(box.y());
        int right = (int) Math.ceil(box.x() + box.width());
        int bottom = (int) Math.ceil(box.y() + box.height());
        rounded(graphics, left + 1, top + 2, right + 1, bottom + 3, 0x20744872, 0x20744872);
        rounded(graphics, left, top, right, bottom, 0xFFFFEDF7, CYCLE_BORDER);
        graphics.fill(left + 2, top + 1, right - 2, group.collapsed() ? bottom - 1 : top + 16, 0xFFF2D7E9);
        if (!group.collapsed()) {
            graphics.fill(left + 1, top + 16, right - 1, top + 17, 0xFFDAB3CC);
        }
        graphics.drawString(font, "\u21BB", left + 5, top + 5, PINK, false);

        // Leave room for the trailing toggle.
        var state = label(group.collapsed() ? "cycle_folded" : "cycle", group.nodes().size());
        // The label width is reduced by 32 so clipping stops before the toggle drawn 11 pixels
        // from the right.
        clipped(graphics, font, state.getString(), left + 17, top + 5, right - left - 32, PINK);
        graphics.drawString(font, group.collapsed() ? "+" : "\u2212", right - 11, top + 5, PINK, false);
    }

    /**
     * Layers are drawn in order: shadow, an optional one-pixel halo, then the card with an ink
     * border when it is highlighted. An icon well 22 pixels square holds the key icon. Name lines
     * start at x + 33, and the footer rule sits 16 above the bottom.
     */
    private static void drawCard(GuiGraphics graphics, Minecraft minecraft, Font font,
                                 AEKey key, AelisGraphLayout.Box box, Card card,
                                 boolean target, boolean connected) {
        int left = (int) Math.floor(box.x());
        int top = (int) Math.floor(box.y());
        int right = left + box.width();
        int bottom = top + box.height();

        // Drop shadow, then a halo around a selected or matching card.
        rounded(graphics, left + 1, top + 2, right + 2, bottom + 3, 0xFFDED4EC, 0xFFDED4EC);
        if (target || connected) {
            rounded(graphics, left - 1, top - 1, right + 1, bottom + 1, 0xFFEBE1F1, 0xFFEBE1F1);
        }
        rounded(graphics, left, top, right, bottom, card.fill(), target || connected ? card.ink() : BORDER);
        rounded(graphics, left + 7, top + 5, left + 29, top + 27, 0xFFFCFAFE, 0xFFDAD1E6);
        AEKeyRendering.drawInGui(minecraft, graphics, left + 10, top + 8, key);

        for (int i = 0; i < card.name().size(); i++) {
            graphics.drawString(font, card.name().get(i), left + 33,
                    top + 8 + i * (font.lineHeight + 1), INK, false);
        }
        graphics.fill(left + 7, bottom - 16, right - 6, bottom - 15, 0xFFDAD1E6);
        graphics.fill(left + 8, bottom - 10, left + 11, bottom - 7, card.ink());

        // The amount is right-aligned 6 pixels in, and the status gets whatever remains. Example:
        // a 120-wide card with a 30-wide amount puts the amount at left + 84, leaving the status
        // 69 pixels from left + 14.
        int amountLeft = right - 6 - font.width(card.amount());
        clipped(graphics, font, card.status().getString(), left + 14,
                bottom - 12, amountLeft - left - 15, card.ink());
        graphics.drawString(font, card.amount(), amountLeft, bottom - 12, card.ink(), false);
    }

    /**
     * Strings wider than the limit are cut so the text plus the ellipsis fits, e.g. limit 50 keeps
     * 50 minus the ellipsis width. A non-positive width draws nothing.
     */
    static void clipped(GuiGraphics graphics, Font font, String string, int x, int y, int width, int color) {
        if (width <= 0) {
            return;
        }
        if (font.width(string) > width) {
            string = font.plainSubstrByWidth(string, Math.max(0, width - font.width("\u2026"))) + "\u2026";
        }
        graphics.drawString(font, string, x, y, color, false);
    }

    /**
     * Draws single-pixel strokes and arrow dots in scene coordinates, dropping anything outside
     * the viewport.
     */
    private record Wires(GuiGraphics graphics, AelisGraphInteraction.Bounds viewport) {
        void arrow(AelisGraphScene.Arrow arrow, int ink) {
            for (int dot = 0; dot < AelisGraphScene.Arrow.DOTS; dot++) {
                int x = arrow.x(dot), y = arrow.y(dot);
                // Each dot covers one pixel from x to x + 1, so it is kept if that pixel overlaps
                // the viewport at all.
                if (x + 1 > viewport.x() && x < viewport.x() + viewport.width() && y + 1 > viewport.y()
                        && y < viewport.y() + viewport.height()) {
                    graphics.fill(x, y, x + 1, y + 1, ink);
                }
            }
        }

        /**
         * Segments are inclusive of both start and end, which is why the upper bound is end + 1.
         */
        void stroke(boolean horizontal, int fixed, int start, int end, int ink, boolean dashed) {
            // Skip segments completely outside the viewport.
            double screenFixed = horizontal ? viewport.y() : viewport.x();
            double screenLimit = screenFixed + (horizontal ? viewport.height() : viewport.width());
            if (fixed + 1 <= screenFixed || fixed >= screenLimit) {
                return;
            }

            double from = horizontal ? viewport.x() : viewport.y();
            double to = from + (horizontal ? viewport.width() : viewport.height());
            int lower = Math.max(start, (int) Math.floor(from));
            int upper = Math.min(end + 1, (int) Math.ceil(to));
            if (lower < upper) {
                // Dashes use period 7 and mark 3, with phase -start so the pattern stays anchored
                // at the segment start even when its beginning is clipped off.
                paintSpan(graphics, horizontal, fixed, lower, upper, ink, dashed ? 7 : 0, 3, -start);
            }
        }
    }

    /**
     * Fills the half-open range [from, to), either solid when period is 0 or as dashes of length
     * mark.
     */
    private static void paintSpan(GuiGraphics graphics, boolean horizontal, int fixed,
                                  int from, int to, int ink, int period, int mark, int phase) {
        if (period == 0) {
            fillSpan(graphics, horizontal, fixed, from, to, ink);
            return;
        }
        // The first dash is moved back to the pattern position at or before from. Example: from
        // 12, phase -10, period 7 gives floorMod(2, 7) = 2, so the first dash starts at 10 and is
        // clipped to 12..13.
        for (int dash = from - Math.floorMod(from + phase, period); dash < to; dash += period) {
            int end = Math.min(dash + mark, to);
            if (end > from) {
                fillSpan(graphics, horizontal, fixed, Math.max(dash, from), end, ink);
            }
        }
    }

    private static void fillSpan(GuiGraphics graphics, boolean horizontal, int fixed,
                                 int from, int to, int ink) {
        if (horizontal) graphics.fill(from, fixed, to, fixed + 1, ink);
        else graphics.fill(fixed, from, fixed + 1, to, ink);
    }

    /**
     * Works on a pixel grid of width by height raster pixels at the current zoom. Each ink index
     * has one Spans of row runs and column runs.
     */
    private static final class Raster {
        /**
         * Line n occupies bits n·(length+1) through n·(length+1)+length. The last slot of each
         * line is never set, so runs of neighbouring lines cannot merge.
         */
        private record Spans(BitSet rows, BitSet columns) {
            Spans() { this(new BitSet(), new BitSet()); }
        }

        /**
         * Sized by the nine-entry overview palette, which also covers the six detailed inks.
         */
        private final Spans[] layers = new Spans[OVERVIEW_INKS.length];
        private AelisGraphInteraction.Bounds viewport;
        private double zoom;
        private int width, height;
        private AelisGraphScene.Visible cachedVisible;
        private boolean cachedOverview;
        private int cachedSelection;

        Raster() {
            Arrays.setAll(layers, i -> new Spans());
        }

        // Paints cached pixel runs per ink; they are rebuilt when the view or selection changes.
        void draw(GuiGraphics graphics, AelisGraphScene scene, AelisGraphScene.Visible visible,
                  IntPredicate missing, int target, AelisGraphInteraction.Bounds viewport,
                  double zoom, boolean overview) {
            // Visible is compared by reference, and the viewport by equals.
            if (cachedVisible != visible || cachedOverview != overview || !viewport.equals(this.viewport)
                    || this.zoom != zoom || cachedSelection != target) {
                prepare(scene, visible, missing, target, viewport, zoom, overview);
            }
            int[] inks = overview ? OVERVIEW_INKS : WIRE_INKS;
            graphics.pose().pushPose();
            try {
                // Map raster pixels back onto the viewport in world coordinates.
                graphics.pose().translate(viewport.x(), viewport.y(), 0.0);
                // With the translate, raster pixel (px, py) lands at viewport.x + px/zoom and
                // viewport.y + py/zoom.
                graphics.pose().scale((float) (1.0 / zoom), (float) (1.0 / zoom), 1.0f);
                for (int i = 0; i < inks.length; i++) {
                    // Only layer 0 in detailed mode is dashed, with period and mark scaled by
                    // zoom. Example: at zoom 0.5, the period is round(3.5) = 4 and the mark is
                    // round(1.5) = 2.
                    boolean dashed = !overview && i == ALTERNATIVE;
                    int period = dashed ? Math.max(3, (int) Math.round(7.0 * zoom)) : 0;
                    int mark = Math.max(1, (int) Math.round(3.0 * zoom));
                    // The stride width + 1 matches the spare slot used by add. The phase is the
                    // viewport offset in raster pixels, so dashes stay fixed to the scene while
                    // panning.
                    paint(graphics, layers[i].rows(), width + 1, true, inks[i], period, mark,
                            (int) Math.floor(viewport.x() * zoom));
                    paint(graphics, layers[i].columns(), height + 1, false, inks[i], period, mark,
                            (int) Math.floor(viewport.y() * zoom));
                }
            } finally {
                graphics.pose().popPose();
            }
        }

        private void prepare(AelisGraphScene scene, AelisGraphScene.Visible visible,
                             IntPredicate missing, int target, AelisGraphInteraction.Bounds viewport,
                             double zoom, boolean overview) {
            // viewport and zoom must be stored before any x or y call below, since both read them.
            this.viewport = viewport;
            this.zoom = zoom;
            width = (int) Math.ceil(viewport.width() * zoom);
            height = (int) Math.ceil(viewport.height() * zoom);
            for (var layer : layers) {
                layer.rows().clear();
                layer.columns().clear();
            }
            cachedVisible = visible;
            cachedOverview = overview;
            cachedSelection = target;
            for (int i = 0; i < visible.marks.size(); i++) {
                var mark = scene.markInPaintOrder(visible.marks.getInt(i));
                int ink = wireInk(mark.wire(), missing, target, overview);
                if (mark instanceof AelisGraphScene.Segment segment) {
                    if (segment.horizontal()) {
                        // Adding 0.5 picks the pixel under the stroke's centre, and end + 1 keeps
                        // the inclusive end.
                        add(ink, true, y(segment.fixed() + 0.5), x(segment.start()), x(segment.end() + 1));
                    } else {
                        add(ink, false, x(segment.fixed() + 0.5), y(segment.start()), y(segment.end() + 1));
                    }
                } else if (mark instanceof AelisGraphScene.Arrow arrow) {
                    // In overview each arrow is reduced to a vertical tick from 4 units above to 5
                    // below its first dot.
                    if (overview) {
                        int x = x(arrow.x(0) + 0.5);
                        add(ink, false, x, y(arrow.y(0) - 4), y(arrow.y(0) + 5));
                    } else {
                        // Alternative arrows move to their own layer because draw dashes only
                        // layer 0.
                        if (ink == ALTERNATIVE) ink = ALTERNATIVE_ARROW;
                        for (int dot = 0; dot < AelisGraphScene.Arrow.DOTS; dot++) {
                            int x = x(arrow.x(dot) + 0.5);
                            add(ink, true, y(arrow.y(dot) + 0.5), x, x + 1);
                        }
                    }
                }
            }
            if (!overview) {
                return;
            }
            // When the target has no node box, it is looked up as a cycle, and the bar drawn for
            // that cycle is matched by reference.
            var selected = scene.box(target) == null ? scene.cycleBounds(target) : null;
            // In the overview, cycles and nodes are drawn as simple bars.
            for (int i = 0; i < visible.cycles.size(); i++) {
                var box = scene.cycleInPaintOrder(visible.cycles.getInt(i)).bounds();
                // Cycle bars are capped at 16 units tall, the header height.
                bar(box.x(), box.y(), box.width(), Math.min(box.height(), 16), box == selected ? FOCUS_BAR : CYCLE_BAR);
            }
            for (int i = 0; i < visible.nodes.size(); i++) {
                var box = scene.nodeInPaintOrder(visible.nodes.getInt(i));
                bar(box.x(), box.y(), box.width(), box.height(), box.node() == target ? FOCUS_BAR : NODE_BAR);
            }
        }

        private int x(double worldX) { return (int) Math.floor((worldX - viewport.x()) * zoom); }
        private int y(double worldY) { return (int) Math.floor((worldY - viewport.y()) * zoom); }

        /**
         * Outlines a box with a horizontal centre line and verticals at the left, centre and
         * right. Where the box crosses a raster edge, extra lines along that edge keep partly
         * visible bars outlined.
         */
        private void bar(double left, double top, double width, double height, int ink) {
            int pixelY = y(top + height / 2.0);
            int x1 = x(left), x2 = x(left + width);
            add(ink, true, pixelY, x1, x2 + 1);
            int y1 = y(top), y2 = y(top + height) + 1;
            add(ink, false, x(left + width / 2.0), y1, y2);
            add(ink, false, x1, y1, y2);
            add(ink, false, x2, y1, y2);
            if (y1 < 0 && y2 > 0) add(ink, true, 0, x1, x2 + 1);
            if (y1 < this.height && y2 > this.height) add(ink, true, this.height - 1, x1, x2 + 1);
            if (x1 < 0 && x2 >= 0) add(ink, false, 0, y1, y2);
            if (x1 < this.width && x2 >= this.width) add(ink, false, this.width - 1, y1, y2);
        }

        /**
         * Lines whose fixed coordinate falls off the grid are dropped, and the range is clamped to
         * the line. A run with to ≤ from is widened to one pixel, e.g. from 5 to 5 sets exactly
         * one bit.
         */
        private void add(int layer, boolean horizontal, int fixed, int from, int to) {
            int row = horizontal ? width : height;
            if (fixed < 0 || fixed >= (horizontal ? height : width)) {
                return;
            }
            int start = Math.max(0, from);
            int end = Math.min(row, Math.max(from + 1, to));
            if (start >= end) {
                return;
            }
            int offset = fixed * (row + 1);
            var bits = horizontal ? layers[layer].rows() : layers[layer].columns();

            bits.set(offset + start, offset + end);
        }

        /**
         * Each run of set bits is one span: i / stride gives the line and i % stride its start.
         * Runs never cross lines because of the spare clear slot.
         */
        private static void paint(GuiGraphics graphics, BitSet marks, int stride, boolean horizontal,
                                  int ink, int period, int mark, int phase) {
            for (int i = marks.nextSetBit(0); i >= 0; i = marks.nextSetBit(marks.nextClearBit(i))) {
                int end = marks.nextClearBit(i);
                int lane = i % stride;

                paintSpan(graphics, horizontal, i / stride, lane, lane + end - i, ink, period, mark, phase);
            }
        }
    }
}
