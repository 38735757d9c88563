// Stand-in for Minecraft's Font: widths and drawing with a small java.awt font.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

/**
 * Widths come from an 8-point AWT sans-serif font rather than Minecraft's glyph widths, and split
 * works on the plain string, so styling is dropped from the wrapped lines.
 */
public class Font {
    static final java.awt.Font AWT;
    private static final FontMetrics METRICS;

    static {
        System.setProperty("java.awt.headless", "true");
        AWT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
        METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(AWT);
    }

    public final int lineHeight = 9;

    public int width(String text) {
        return METRICS.stringWidth(text);
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }

    /** Word-wraps the text into lines no wider than maxWidth (a longer word is cut). */
    public java.util.List<net.minecraft.util.FormattedCharSequence> split(Component text, int maxWidth) {
        var lines = new java.util.ArrayList<net.minecraft.util.FormattedCharSequence>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (width(joined) <= maxWidth || line.isEmpty() && width(word) <= maxWidth) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) lines.add(net.minecraft.util.FormattedCharSequence.of(line));
                line = word;
                while (width(line) > maxWidth && line.length() > 1) {
                    String head = plainSubstrByWidth(line, maxWidth);
                    if (head.isEmpty()) head = line.substring(0, 1);
                    lines.add(net.minecraft.util.FormattedCharSequence.of(head));
                    line = line.substring(head.length());
                }
            }
            lines.add(net.minecraft.util.FormattedCharSequence.of(line));
        }
        return lines;
    }
}
