/*
 * Draws a scrollable details panel for one node of a crafting plan graph. The panel has a header
 * showing the node's index, a summary card with icon, name, id and status badge, a block of
 * quantity rows, an optional missing-items note and a list of dependency rows. Area holds the
 * panel bounds and the counts that size it, and derives every vertical position from them, so
 * drawing and the mouse hit tests share one layout. For that reason area must be built from the
 * same row and dependency count later passed to draw. Scrollable content is drawn shifted up by
 * the clamped scroll, inside a scissor that runs from head to bodyEnd.
 */
package com.valdedex.client.plan;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AmountFormat;

import com.valdedex.client.CraftingPlanAmountFormatter;
import com.valdedex.plan.AelisPlanGraph;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class AelisGraphInspector {
    /**
     * Positions chain downward: head, summary, stat title, stat rows, optional note, dependency
     * title, dependency rows, contentEnd. stats is 4 or 5, and noteHeight is 0 when there is no
     * note. For example, when roomy is false with top 0 and stats 4: head 22, summaryY 29,
     * statTitleY 83, statY 97, statEnd 165.
     */
    record Area(int left, int top, int right, int bottom, boolean roomy, int stats, int deps, int noteHeight) {
        int inset() { return roomy ? 10 : 7; }
        int head() { return top + (roomy ? 29 : 22); }
        int bodyEnd() { return bottom - (roomy ? 23 : 2); }
        int summaryY() { return head() + inset(); }
        int summaryHeight() { return roomy ? 54 : 43; }
        int statTitleY() { return summaryY() + summaryHeight() + (roomy ? 17 : 11); }
        int statY() { return statTitleY() + 14; }
        int statStep() { return roomy ? 20 : 16; }
        int statEnd() { return statY() + stats * statStep() + 4; }
        int noteY() { return statEnd() + 7; }
        /**
         * noteHeight already covers the 7-pixel gap that noteY adds below statEnd. That is why the
         * title is offset from statEnd and not from the note's bottom.
         */
        int dependencyTitleY() { return statEnd() + noteHeight + (roomy ? 16 : 11); }
        int dependencyY() { return dependencyTitleY() + 15; }
        int dependencyHeight() { return roomy ? 23 : 20; }
        int dependencyStep() { return dependencyHeight() + 4; }
        /**
         * Math.max(1, deps) keeps room for one row when there are no dependencies, matching the
         * placeholder box that draw shows. The -4 removes the gap after the last row.
         */
        int contentEnd() { return dependencyY() + Math.max(1, deps) * dependencyStep() - 4 + inset(); }
        int maxScroll() { return Math.max(0, contentEnd() - bodyEnd()); }
        int scroll(int requested) { return Math.clamp(requested, 0, maxScroll()); }
        /**
         * Converts the pointer's screen y to content y using the clamped scroll. Returns -1
         * outside the inset columns, outside the visible body, above the first row, in a 4-pixel
         * gap or past the last row. Non-roomy rows use height 20 and step 24, so y 50 gives row 2
         * at offset 2, while y 45 lands at offset 21 of row 1 and gives -1.
         */
        int dependencyAt(double mx, double my, int scroll) {
            double y = my + scroll(scroll) - dependencyY();
            if (mx < left + inset() || mx >= right - inset()
                    || my < head() || my >= bodyEnd() || y < 0) return -1;
            int i = (int) y / dependencyStep();
            return i < deps && y - i * dependencyStep() < dependencyHeight() ? i : -1;
        }
        /**
         * True only while the pointer is in the visible body and its content y falls between the
         * summary's top and the end of the stat block. The note and the dependencies are excluded.
         */
        boolean overviewAt(double my, int scroll) {
            return my >= head() && my < bodyEnd()
                    && my + scroll(scroll) >= summaryY() && my + scroll(scroll) < statEnd();
        }
    }

    private AelisGraphInspector() {}

    /**
     * The layout is roomy only when fullscreen and at least 270 pixels tall. The note height is 17
     * plus 11 per wrapped line, so two lines give 39. It is 0 when nothing is missing. The wrap
     * width (inner width minus 42 or 36) equals the r - x - 22 that draw uses, so both split the
     * note into the same number of lines. A fifth stat row is counted only when cyclic is
     * positive.
     */
    static Area area(Font font, int left, int top, int right, int bottom, boolean fullscreen,
                     AelisPlanRows.Row<AEKey> row, int dependencies) {
        boolean roomy = fullscreen && bottom - top >= 270;
        int note = row.missing().signum() <= 0 ? 0
                : 17 + (9 + 2) * font.split(AelisGraphInspector.missingNote(),
                right - left - (roomy ? 42 : 36)).size();
        return new Area(left, top, right, bottom, roomy, row.cyclic().signum() > 0 ? 5 : 4, dependencies, note);
    }

    /**
     * wanted is the requested scroll and is clamped here. hovered is a dependency index, and node
     * indexes rows and layout.groupOf(). ox and oy are added only to the scissor rectangle, not to
     * drawing positions.
     */
    static void draw(GuiGraphics g, Minecraft mc, Font f, Area a, int wanted, int ox, int oy, int hovered,
                     int node, AelisPlanGraph graph, AelisGraphLayout.Drawing layout,
                     Map<Integer, AelisPlanRows.Row<AEKey>> rows, AelisGraphStyle.Card card,
                     List<AelisPlanGraph.Edge> dependencies) {
        int x = a.left() + a.inset(), r = a.right() - a.inset();
        int scroll = a.scroll(wanted);
        // The selected row is dereferenced without a check, so rows must contain node.
        AelisPlanRows.Row<AEKey> selected = rows.get(node);
        AelisGraphStyle.rounded(g, a.left(), a.top(), a.right(), a.bottom(), AelisGraphStyle.PANEL, AelisGraphStyle.BORDER);
        int headerY = a.top() + (a.head() - a.top() - 9) / 2;
        g.fill(a.left() + 1, a.head() - 1, a.right() - 1, a.head(), 0xffe0d8ea);
        AelisGraphStyle.panelIcon(g, x, headerY - 1, AelisGraphStyle.VIOLET);
        // Indices below 10 are zero-padded: node 4 in a 12-key graph shows "05 / 12".
        String index = number(node + 1) + " / " + number(graph.keys().size());
        int count = f.width(index) + 10;
        badge(g, f, index, r - count, headerY - 3, count, 0xfff2edf8, 0xffcfc4db, AelisGraphStyle.MUTED);
        AelisGraphStyle.clipped(g, f, label("details").getString(), x + 18, headerY,
                r - count - x - 22, AelisGraphStyle.INK);
        // Everything drawn until disableScissor is clipped between head and bodyEnd. The header
        // and the footer stay fixed.
        g.enableScissor(ox + a.left() + 1, oy + a.head(), ox + a.right() - 1, oy + a.bodyEnd());
        summary(g, mc, f, a, selected, card, x, r, a.summaryY() - scroll);
        g.drawString(f, label("quantities"), x, a.statTitleY() - scroll, AelisGraphStyle.INK, false);
        int stats = a.statY() - scroll, step = a.statStep();
        AelisGraphStyle.rounded(g, x, stats, r, a.statEnd() - scroll, 0xfffcfafe, 0xffcfc4db);
        drawStat(g, f, selected.key(), "demand", selected.demand(), x, r, stats + 2, step, AelisGraphStyle.INK);
        drawStat(g, f, selected.key(), "craft", selected.craft(), x, r, stats + 2 + step, step, AelisGraphStyle.INK);
        drawStat(g, f, selected.key(), "stored", selected.stored(), x, r, stats + 2 + 2 * step, step, AelisGraphStyle.INK);
        drawStat(g, f, selected.key(), "missing", selected.missing(), x, r, stats + 2 + 3 * step, step, AelisGraphStyle.AMBER);
        // This row must appear exactly when area counted 5 stats, or statEnd and the drawn rows
        // disagree.
        if (a.stats() == 5)
            drawStat(g, f, selected.key(), "cyclic", selected.cyclic(), x, r, stats + 2 + 4 * step, step, AelisGraphStyle.PINK);
        // Starting at 1 draws dividers only between rows, never above the first.
        for (int i = 1; i < a.stats(); i++) {
            int yy = stats + 2 + i * step;
            g.fill(x + 7, yy, r - 7, yy + 1, 0xffe0d8ea);
        }
        if (a.noteHeight() > 0) {
            int yy = a.noteY() - scroll;
            // The -7 offsets noteY's +7, so the box ends at statEnd + noteHeight.
            AelisGraphStyle.rounded(g, x, yy, r, yy + a.noteHeight() - 7, 0xfffff4e8, 0xffe7c9a8);
            g.drawString(f, "!", x + 7, yy + 5, AelisGraphStyle.AMBER, false);
            int line = yy + 5;
            for (FormattedCharSequence s : f.split(missingNote(), r - x - 22)) {
                g.drawString(f, s, x + 16, line, AelisGraphStyle.AMBER, false);
                line += 9 + 2;
            }
        }
        int depTitle = a.dependencyTitleY() - scroll;
        g.drawString(f, label("dependencies"), x, depTitle, AelisGraphStyle.INK, false);
        String n = number(dependencies.size());
        g.drawString(f, n, r - f.width(n), depTitle, AelisGraphStyle.MUTED, false);
        int depTop = a.dependencyY() - scroll;
        if (dependencies.isEmpty()) {
            AelisGraphStyle.rounded(g, x, depTop, r, depTop + a.dependencyHeight(), 0xfffcfafe, 0xffcfc4db);
            AelisGraphStyle.clipped(g, f, label("no_dependencies").getString(), x + 8,
                    depTop + (a.dependencyHeight() - 9) / 2, r - x - 16, AelisGraphStyle.MUTED);
        }
        // Starts at the first row that can reach below head: with head 22, depTop -30 and step 24
        // it starts at 2, whose row spans 18 to 38. The continue still guards partially hidden
        // rows.
        for (int i = Math.max(0, (a.head() - depTop) / a.dependencyStep());
             i < dependencies.size(); i++) {
            int yy = depTop + i * a.dependencyStep();
            if (yy >= a.bodyEnd()) break;
            if (yy + a.dependencyHeight() <= a.head()) continue;
            AelisPlanGraph.Edge edge = dependencies.get(i);
            AelisPlanRows.Row<AEKey> dep = rows.get(edge.input());
            // Non-alternative edges whose input shares the selected node's layout group are marked
            // internal (↻).
            boolean internal = !edge.alternative()
                    && layout.groupOf()[edge.input()] == layout.groupOf()[node];
            dependency(g, mc, f, x, r, yy, a.dependencyHeight(), dep, internal,
                    edge.alternative(), i == hovered);
        }
        g.disableScissor();
        // The thumb length is the track scaled by visible/(visible + maxScroll), with a minimum of
        // 9. A 100-pixel track with maxScroll 100 gives a thumb of 50, which sits 25 pixels down
        // at scroll 50.
        if (a.maxScroll() > 0) {
            int trackHeight = a.bodyEnd() - a.head() - 6;
            int bar = Math.max(9, trackHeight * trackHeight / (trackHeight + a.maxScroll()));
            int barY = a.head() + 3 + (trackHeight - bar) * scroll / a.maxScroll();
            g.fill(a.right() - 4, a.head() + 3, a.right() - 2, a.bodyEnd() - 3, 0xffe0d8ea);
            g.fill(a.right() - 4, barY, a.right() - 2, barY + bar, 0xffad9bc4);
        }
        // Only the roomy layout leaves 23 pixels below bodyEnd for this hint; the compact layout
        // leaves 2.
        if (a.roomy()) {
            int yy = a.bodyEnd();
            g.fill(x, yy, r, yy + 1, 0xffe0d8ea);
            g.drawString(f, "ⓘ", x, yy + 8, AelisGraphStyle.VIOLET, false);
            AelisGraphStyle.clipped(g, f, label("details_hint").getString(), x + 14,
                    yy + 8, r - x - 14, AelisGraphStyle.MUTED);
        }
    }

    /**
     * The icon box (29 or 22 pixels) is centred vertically in the card. In the roomy layout the
     * 16-pixel item is scaled by 1.3125 to 21 pixels, offset 4 inside the 29-pixel box.
     */
    private static void summary(GuiGraphics g, Minecraft mc, Font f, Area a, AelisPlanRows.Row<AEKey> row,
                                AelisGraphStyle.Card card, int x, int r, int y) {
        int h = a.summaryHeight(), icon = a.roomy() ? 29 : 22;
        int iconLeft = x + 7, iconTop = y + (h - icon) / 2;
        AelisGraphStyle.rounded(g, x, y, r, y + h, card.fill(), 0xffcfc4db);
        AelisGraphStyle.rounded(g, iconLeft, iconTop, iconLeft + icon, iconTop + icon,
                0xfffcfafe, 0xffe0d8ea);
        int left = iconLeft + icon + 7, width = r - left - 7;
        AelisGraphStyle.clipped(g, f, row.name(), left, y + (a.roomy() ? 8 : 5), width, AelisGraphStyle.INK);
        AelisGraphStyle.clipped(g, f, row.key().getId().toString(), left,
                y + (a.roomy() ? 20 : 16), width, AelisGraphStyle.MUTED);
        String state = card.status().getString();
        // The badge width is capped at the text column, so long statuses are clipped.
        badge(g, f, state, left, y + (a.roomy() ? 34 : 26), Math.min(width, 10 + f.width(state)),
                0xfffcfafe, 0xffcfc4db, card.ink());
        if (a.roomy()) {
            g.pose().pushPose();
            g.pose().translate(iconLeft + 4, iconTop + 4, 0);
            g.pose().scale(1.3125F, 1.3125F, 1);
            AEKeyRendering.drawInGui(mc, g, 0, 0, row.key());
            g.pose().popPose();
        } else AEKeyRendering.drawInGui(mc, g, iconLeft + 3, iconTop + 3, row.key());
    }

    /**
     * The amount gets at most half of the inner width, and the FULL format falls back to SLOT when
     * it does not fit. The label takes the rest minus 5. A pink stat always gets an accent bar; an
     * amber one gets it only when positive. Zero amounts are drawn muted.
     */
    private static void drawStat(GuiGraphics g, Font f, AEKey key, String name, BigInteger value, int x,
                                 int r, int y, int step, int color) {
        int left = x + 8, right = r - 8, width = (right - left) / 2;
        String full = CraftingPlanAmountFormatter.format(key, value, AmountFormat.FULL);
        if (f.width(full) > width) full = CraftingPlanAmountFormatter.format(key, value, AmountFormat.SLOT);
        int amountWidth = Math.min(width, f.width(full));
        int baseline = y + (step - 9) / 2;
        if (color == AelisGraphStyle.PINK || color == AelisGraphStyle.AMBER && value.signum() > 0)
            g.fill(x + 2, y + 1, x + 4, y + step, color);
        AelisGraphStyle.clipped(g, f, label("stat." + name).getString(), left, baseline,
                right - left - amountWidth - 5, AelisGraphStyle.MUTED);
        AelisGraphStyle.clipped(g, f, full, right - amountWidth, baseline, amountWidth,
                value.signum() == 0 ? AelisGraphStyle.MUTED : color);
    }

    /**
     * Internal rows use pink tones and the others violet; hovering darkens the fill and borders
     * the row in its text colour. The ↻ or ┄ mark reserves its width plus 7 from the name column.
     */
    private static void dependency(GuiGraphics g, Minecraft mc, Font f, int x, int r, int y, int height,
                                   AelisPlanRows.Row<AEKey> dep, boolean internal, boolean alternative,
                                   boolean hovered) {
        int fill = internal ? 0xfff8e8f2 : 0xfff2edf8, text = internal ? AelisGraphStyle.PINK : AelisGraphStyle.VIOLET;
        int border = hovered ? text : 0xffcfc4db;
        if (hovered) fill = internal ? 0xfff4dcea : 0xffeae0f4;
        AelisGraphStyle.rounded(g, x, y, r, y + height, fill, border);
        int iconTop = y + (height - 16) / 2;
        g.fill(x + 4, iconTop - 1, x + 22, iconTop + 17, 0xfffcfafe);
        AEKeyRendering.drawInGui(mc, g, x + 5, iconTop, dep.key());
        int textTop = y + (height - 9) / 2;
        String mark = internal ? "↻" : alternative ? "┄" : "";
        int marks = mark.isEmpty() ? 0 : f.width(mark) + 7;
        AelisGraphStyle.clipped(g, f, dep.name(), x + 27, textTop, r - x - 43 - marks, AelisGraphStyle.INK);
        if (!mark.isEmpty()) g.drawString(f, mark, r - 14 - marks, textTop, text, false);
        g.drawString(f, "›", r - 10, textTop, text, false);
    }

    /**
     * Badges are a fixed 14 pixels tall, with the text inset 5 pixels on each side and 3 from the
     * top.
     */
    private static void badge(GuiGraphics g, Font f, String text, int x, int y, int width, int fill,
                              int border, int ink) {
        AelisGraphStyle.rounded(g, x, y, x + width, y + 14, fill, border);
        AelisGraphStyle.clipped(g, f, text, x + 5, y + 3, width - 10, ink);
    }

    private static Component label(String key) { return AelisGraphStyle.label(key); }
    private static Component missingNote() { return label("missing_note"); }
    private static String number(int value) { return value < 10 ? "0" + value : Integer.toString(value); }
}
