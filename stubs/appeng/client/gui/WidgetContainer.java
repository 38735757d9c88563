// Stand-in for AE2's WidgetContainer: the screen's widgets by style id, placed from the style when the screen initialises.
package appeng.client.gui;

import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AE2Button;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;

public class WidgetContainer {
    private final ScreenStyle style;
    private final Map<String, AbstractWidget> widgets = new LinkedHashMap<>();
    private final Map<String, ICompositeWidget> compositeWidgets = new LinkedHashMap<>();

    public WidgetContainer(ScreenStyle style) {
        this.style = style;
    }

    public <T extends AbstractWidget> T add(String id, T widget) {
        if (widgets.put(id, widget) != null) throw new IllegalStateException("Duplicate widget id: " + id);
        return widget;
    }

    public void add(String id, ICompositeWidget widget) {
        if (compositeWidgets.put(id, widget) != null) throw new IllegalStateException("Duplicate widget id: " + id);
    }

    public Button addButton(String id, Component label, Runnable action) {
        return add(id, new AE2Button(0, 0, 0, 0, label, button -> action.run()));
    }

    public AbstractWidget get(String id) {
        return widgets.get(id);
    }

    public void populateScreen(Consumer<AbstractWidget> addWidget, Rect2i bounds) {
        widgets.forEach((id, widget) -> {
            var pos = style.getWidget(id);
            if (pos.width() != null) widget.setWidth(pos.width());
            if (pos.height() != null) widget.setHeight(pos.height());
            widget.setPosition(bounds.getX() + pos.resolveX(bounds.getWidth(), widget.getWidth()),
                    bounds.getY() + pos.resolveY(bounds.getHeight(), widget.getHeight()));
            addWidget.accept(widget);
        });
        // Composite widgets are only positioned here, whereas AE2 also sizes each one from the
        // style and lets it add its own widgets to the screen.
        compositeWidgets.forEach((id, widget) -> {
            var pos = style.getWidget(id);
            widget.setPosition(bounds.getX() + pos.resolveX(bounds.getWidth(), 0), bounds.getY() + pos.resolveY(bounds.getHeight(), 0));
        });
    }
}
