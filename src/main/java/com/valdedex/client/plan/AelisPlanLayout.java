package com.valdedex.client.plan;

/**
 * Every pixel position of the Aelis plan screen in one place, derived from the screen size alone.
 *
 * The fixed band at the top ends at {@link #ROW_TOP}; the material rows fill the space down to the footer band
 * starting at {@link #footerTop()}, which carries the CPU button row and the action buttons.
 */
public record AelisPlanLayout(int width, int height) {

    /** Height of one material row. */
    public static final int ROW_HEIGHT = 22;
    /** Where the material rows start. */
    public static final int ROW_TOP = 108;
    /** Height of the footer band. */
    public static final int FOOTER_HEIGHT = 56;
    /** Height of a footer button. */
    public static final int FOOTER_BUTTON_HEIGHT = 19;

    /** The windowed plan panel, clamped to fit the screen. */
    public static AelisPlanLayout fit(int screenWidth, int screenHeight) {
        // Leaves a 6 px margin on every side, capped at 360 by 330. An 800x600 screen gives
        // 360x330, a 250-wide one gives 238, and a screen narrower than 12 gives 0, never a
        // negative size.
        return new AelisPlanLayout(Math.min(360, Math.max(0, screenWidth - 12)), Math.min(330, Math.max(0, screenHeight - 12)));
    }

    /** The fullscreen panel: the whole scaled screen. */
    public static AelisPlanLayout fullscreen(int screenWidth, int screenHeight) {
        return new AelisPlanLayout(Math.max(0, screenWidth), Math.max(0, screenHeight));
    }

    /** Right edge of the material table all columns align to. */
    public int tableRight() {
        return this.width - 10;
    }

    /** Top edge of the footer band. */
    public int footerTop() {
        // The band starts 64 above the panel bottom but is only 56 high, so footerBottom() sits 8
        // px above the bottom edge.
        return this.height - 64;
    }

    /** Bottom edge of the footer band. */
    public int footerBottom() {
        return footerTop() + FOOTER_HEIGHT;
    }

    /** Where the cpu-target button row sits inside the footer band. */
    public int cpuButtonTop() {
        return footerTop() + 7;
    }

    /** Where the action button stack starts, below the cpu button row. */
    public int actionButtonTop() {
        // The action stack starts 31 below footerTop(): a 7 px inset, the 19 px cpu row, then a 5
        // px gap.
        return cpuButtonTop() + FOOTER_BUTTON_HEIGHT + 5;
    }

    /** How many material rows fit between the header and the footer. */
    public int visibleRows() {
        // Keeps a 5 px gap above the footer. At height 330, footerTop is 266 and (266 - 5 - 108) /
        // 22 = 6 rows. The result is never below one row, so on a short panel the rows can run
        // into the footer.
        return Math.max(1, (footerTop() - 5 - ROW_TOP) / ROW_HEIGHT);
    }

    /** Bottom edge of the table viewport. */
    public int rowsBottom() {
        // At height 330 this is 108 + 6 * 22 = 240.
        return ROW_TOP + visibleRows() * ROW_HEIGHT;
    }

    /** The minimum size for the plan panel; below it the stock screen is kept. */
    public boolean usable() {
        return this.width >= 300 && this.height >= 220;
    }

    /**
     * Where a branch tree may paint, shared with hit-testing so hit-boxes agree with the pixels.
     * @param top the first drawable line
     */
    public GraphArea graphArea(int top, int hintLines, int lineHeight) {
        return graphArea(top, hintLines, lineHeight, false);
    }

    /**
     * Like {@link #graphArea(int, int, int)}, but in fullscreen the area runs down to the screen edge instead of
     * stopping at the footer band. The hint block is anchored above that bottom edge.
     *
     * @param top the first drawable line
     */
    public GraphArea graphArea(int top, int hintLines, int lineHeight, boolean fullscreen) {
        int bottom = fullscreen ? this.height - 4 : footerTop();
        // The hint lines sit 8 px above the bottom, each lineHeight + 1 tall. With bottom 266,
        // three lines and lineHeight 9, hintTop is 266 - 8 - 30 = 228.
        int hintTop = bottom - 8 - hintLines * (lineHeight + 1);
        // The hint block sits below the tree only if enough height is left for the tree; otherwise the tree
        // takes the whole area.
        boolean inlineHint = hintTop - 5 - top >= 48;
        int areaBottom = inlineHint ? hintTop - 5 : bottom - 4;
        // The painted bottom is never above top, so a tiny area is empty rather than inverted.
        return new GraphArea(top, Math.max(top, areaBottom), hintTop, inlineHint);
    }

    /** Painted strip plus where the hint block is anchored; shared hit-test and paint geometry. */
    public record GraphArea(int top, int bottom, int hintTop, boolean inlineHint) {
    }

    /** The column band, walking right to left: craft, stored, demand, then the name. */
    public Columns columns(boolean cyclic) {
        // Keeps 14 px clear of the table's right edge. At width 360, right is 336.
        return new Columns(this.tableRight() - 14, cyclic);
    }

    /**
     * Right edges of each aligned column.
     */
    public record Columns(int right, boolean cyclic) {

        /** Right edge of the craft column; cyclic leaves extra room to its right. */
        public int craftRight() {
            // With right 336, cyclic moves the craft edge to 272, and the remaining columns shift
            // left by the same 64.
            return this.right - (this.cyclic ? 64 : 0);
        }

        /** Right edge of the stored-column value area. */
        public int storedRight() {
            return this.craftRight() - 48;
        }

        /** Right edge of the demand-column value area. */
        public int demandRight() {
            return this.storedRight() - 48;
        }

        /** Space left for the material name before the demand column. */
        public int nameWidth() {
            // Keeps 90 px between the name and the demand edge. At width 360 that leaves 240 - 90
            // = 150 px, or 86 px when cyclic.
            return this.demandRight() - 50 - 40;
        }
    }
}
