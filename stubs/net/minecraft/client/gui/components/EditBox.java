// Stand-in for Minecraft's EditBox: a one-line text field with cursor, selection, responder and typing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Keys cover only single-character Backspace and Delete, the arrows, Home, End and Ctrl+A. Unlike
 * Minecraft, there is no clipboard, Shift selection or word jumping, and typed characters pass no
 * filter beyond rejecting control characters.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean bordered = true;
    private boolean isEditable = true;
    private int textColor = 0xE0E0E0;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    private Component hint;

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setHint(Component hint) { this.hint = hint; }
    public String getValue() { return value; }
    public void setTextColor(int color) { this.textColor = color; }
    public int getTextColor() { return textColor; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setEditable(boolean editable) { this.isEditable = editable; }
    public boolean isEditable() { return isEditable; }
    public int getCursorPosition() { return cursorPos; }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd();
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    public void moveCursorToEnd() {
        cursorPos = value.length();
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.clamp(pos, 0, value.length());
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.clamp(pos, 0, value.length());
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (text.length() > room) text = text.substring(0, Math.max(0, room));
        value = value.substring(0, start) + text + value.substring(end);
        setCursorPosition(start + text.length());
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && isEditable;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!canConsumeInput() || character < ' ' || character == 127) return false;
        insertText(Character.toString(character));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_DELETE -> {
                if (cursorPos == highlightPos) {
                    if (key == GLFW.GLFW_KEY_BACKSPACE) setHighlightPos(cursorPos - 1);
                    else setHighlightPos(cursorPos + 1);
                }
                insertText("");
            }
            case GLFW.GLFW_KEY_LEFT -> { setCursorPosition(cursorPos - 1); setHighlightPos(cursorPos); }
            case GLFW.GLFW_KEY_RIGHT -> { setCursorPosition(cursorPos + 1); setHighlightPos(cursorPos); }
            case GLFW.GLFW_KEY_HOME -> { setCursorPosition(0); setHighlightPos(0); }
            case GLFW.GLFW_KEY_END -> { moveCursorToEnd(); setHighlightPos(cursorPos); }
            case GLFW.GLFW_KEY_A -> {
                if ((modifiers & GLFW.GLFW_MOD_CONTROL) == 0) return false;
                moveCursorToEnd();
                setHighlightPos(0);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike Minecraft, which puts the cursor at the clicked character, a click always moves the
     * cursor to the end and clears the selection.
     */
    @Override
    public void onClick(double mouseX, double mouseY) {
        setCursorPosition(value.length());
        setHighlightPos(cursorPos);
    }

    /**
     * The whole value is drawn from the left edge without Minecraft's horizontal scrolling or
     * clipping to the box width.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX() + (bordered ? 4 : 0);
        int y = getY() + (bordered ? (height - 8) / 2 : 0);
        if (bordered) renderFrame(graphics, 0xFF000000);
        if (cursorPos != highlightPos) {
            int from = font.width(value.substring(0, Math.min(cursorPos, highlightPos)));
            graphics.fill(x + from, y - 1, x + from + font.width(getHighlighted()), y + 9, 0xFF3050C0);
        }
        graphics.drawString(font, value, x, y, isEditable ? textColor : 0x707070);
        if (value.isEmpty() && !isFocused() && hint != null) graphics.drawString(font, hint, x, y, 0xFF808080);
        if (isFocused()) {
            int cx = x + font.width(value.substring(0, cursorPos));
            graphics.fill(cx, y - 1, cx + 1, y + 9, 0xFFD0D0D0);
        }
    }
}
