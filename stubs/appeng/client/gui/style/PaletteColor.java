// Stand-in for AE2's PaletteColor: named screen colours with AE2's default values.
package appeng.client.gui.style;

public enum PaletteColor {
    DEFAULT_TEXT_COLOR(0xFF404040),
    TEXTFIELD_TEXT(0xFFFFFFFF),
    TEXTFIELD_ERROR(0xFFFF0000),
    TEXTFIELD_SELECTION(0xFF0000FF);

    final int defaultColor;

    PaletteColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }
}
