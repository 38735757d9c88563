// Stand-in for Minecraft's GuiGraphics: paints into a BufferedImage (textures, sprites and items as flat placeholders).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Paints through AWT into an in-memory ARGB image instead of issuing GPU draw calls. Textures,
 * sprites and items become flat colour blocks. Every string and the last tooltip's lines are
 * recorded so they can be inspected.
 */
public class GuiGraphics {
    public final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(Font.AWT);
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    private Graphics2D paint(int argb) {
        g.setTransform(pose.transform());
        g.setColor(new Color(argb, true));
        return g;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        paint(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void hLine(int x1, int x2, int y, int color) {
        fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void vLine(int x, int y1, int y2, int color) {
        fill(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
        // Like Minecraft, a colour with no alpha bits is drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) paint((color & 0xFCFCFC) >> 2 | color & 0xFF000000).drawString(text, x + 1, y + 8);
        paint(color).drawString(text, x, y + 7);
        return x + font.width(text);
    }

    public int drawString(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    private final java.util.ArrayDeque<java.awt.Shape> clips = new java.util.ArrayDeque<>();
    /** Every string painted, in order (what a player reads off the frame). */
    public final java.util.List<String> drawnText = new java.util.ArrayList<>();
    /** The lines of the last tooltip painted. */
    public java.util.List<Component> renderedTooltip = java.util.List.of();

    /** Screen coordinates, not moved by the pose; nested areas intersect. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        clips.push(g.getClip() == null ? new java.awt.Rectangle(0, 0, image.getWidth(), image.getHeight()) : g.getClip());
        g.setTransform(new java.awt.geom.AffineTransform());
        g.setClip(clips.peek());
        g.clipRect(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        g.setTransform(new java.awt.geom.AffineTransform());
        g.setClip(clips.isEmpty() ? null : clips.pop());
    }

    public void drawManaged(Runnable drawing) {
        drawing.run();
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        paint(colorFrom).setPaint(new java.awt.GradientPaint(0, y1, new Color(colorFrom, true), 0, y2, new Color(colorTo, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * The tooltip is a plain box at a fixed offset from x, y, with none of Minecraft's border and
     * no repositioning to keep it on screen.
     */
    public void renderComponentTooltip(Font font, java.util.List<Component> lines, int x, int y) {
        renderedTooltip = java.util.List.copyOf(lines);
        int width = 0;
        for (var line : lines) width = Math.max(width, font.width(line));
        pose.pushPose();
        pose.translate(0, 0, 400);
        fill(x + 10, y - 14, x + 18 + width, y - 6 + lines.size() * 10, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x + 14, y - 10 + i * 10, 0xFFFFFFFF, false);
        pose.popPose();
    }

    /** Every texture is painted as a flat colour picked from its name and source position. */
    private static int placeholder(Object texture, float u, float v) {
        return 0xFF000000 | (texture.hashCode() * 31 + Float.hashCode(u) * 17 + Float.hashCode(v)) & 0x7F7F7F | 0x404040;
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        fill(x, y, x + width, y + height, placeholder(texture, u, v));
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blit(texture, x, y, width, height, u, v, width, height, 256, 256);
    }

    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {
        fill(x, y, x + width, y + height, placeholder(sprite, 0, 0));
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        fill(x, y, x + width, y + height, placeholder(sprite, 0, 0));
    }

    /** An item is a coloured square with the first letter of its name. */
    public void renderFakeItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        String name = stack.getHoverName().getString();
        fill(x + 1, y + 1, x + 15, y + 15, placeholder(name, 0, 0));
        paint(0xFFFFFFFF).drawString(name.isEmpty() ? "?" : name.substring(0, 1), x + 5, y + 12);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        renderFakeItem(stack, x, y);
    }
}
