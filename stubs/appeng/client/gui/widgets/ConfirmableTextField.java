// Stand-in for AE2's ConfirmableTextField (with AETextField folded in): a text field that confirms on Enter and has tooltip lines.
package appeng.client.gui.widgets;

import appeng.client.gui.style.ScreenStyle;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class ConfirmableTextField extends EditBox {
    private Runnable onConfirm;
    private List<Component> tooltipMessage = List.of();

    /**
     * The style argument is ignored here, whereas AE2's text field takes its text, error and
     * selection colours from the style's palette.
     */
    public ConfirmableTextField(ScreenStyle style, Font font, int x, int y, int width, int height) {
        super(font, x, y, width, height, Component.empty());
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    public void setTooltipMessage(List<Component> tooltipMessage) {
        this.tooltipMessage = tooltipMessage;
    }

    public List<Component> getTooltipMessage() {
        return tooltipMessage;
    }

    public void selectAll() {
        moveCursorToEnd();
        setHighlightPos(0);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (isFocused() && onConfirm != null && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)) {
            onConfirm.run();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }
}
