// Stand-in for AE2's ScreenStyle: widget and slot positions, texts, palette and background of a screen.
package appeng.client.gui.style;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class ScreenStyle {
    /** A placement relative to the panel edges; null sides are unset. grid is AE2's SlotGridLayout name. */
    public record Position(Integer left, Integer top, Integer right, Integer bottom, Integer width, Integer height, String grid) {
        public int resolveX(int panelWidth, int itemWidth) {
            return left != null ? left : right != null ? panelWidth - right - itemWidth : 0;
        }

        public int resolveY(int panelHeight, int itemHeight) {
            return top != null ? top : bottom != null ? panelHeight - bottom - itemHeight : 0;
        }
    }

    public record Text(Component text, Position position) {
    }

    final Map<String, Position> widgets = new LinkedHashMap<>();
    final Map<String, Position> slots = new LinkedHashMap<>();
    final Map<String, Text> text = new LinkedHashMap<>();
    Blitter background;
    int[] generatedBackground;

    public Position getWidget(String id) {
        var widget = widgets.get(id);
        if (widget == null) throw new IllegalStateException("Screen is missing widget definition: " + id);
        return widget;
    }

    public Map<String, Position> getSlots() {
        return slots;
    }

    public Map<String, Text> getText() {
        return text;
    }

    public Color getColor(PaletteColor color) {
        return new Color(color.defaultColor);
    }

    public Blitter getBackground() {
        return background;
    }

    /** width and height of the generated background, or null. */
    public int[] getGeneratedBackground() {
        return generatedBackground;
    }
}
