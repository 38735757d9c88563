// Stand-in for AE2's Icon: the icons this mod draws, each a 16x16 (toolbar backgrounds 18x20) cell of AE2's states texture.
package appeng.client.gui;

import appeng.client.gui.style.Blitter;

public enum Icon {
    FILTER_ON_EXTRACT_ENABLED(96, 80),
    FILTER_ON_EXTRACT_DISABLED(112, 80),
    SCHEDULING_ROUND_ROBIN(16, 112),
    SORT_BY_AMOUNT(16, 16),
    WRENCH(64, 32),
    COG(0, 144),
    BACK(32, 240),
    TOOLBAR_BUTTON_BACKGROUND(176, 128, 18, 20),
    TOOLBAR_BUTTON_BACKGROUND_FOCUS(194, 128, 18, 20);

    public final int x;
    public final int y;
    public final int width;
    public final int height;

    Icon(int x, int y) {
        this(x, y, 16, 16);
    }

    Icon(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Blitter getBlitter() {
        return Blitter.texture("guis/states.png").src(x, y, width, height);
    }
}
