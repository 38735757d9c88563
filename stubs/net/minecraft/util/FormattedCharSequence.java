// Stand-in for Minecraft's FormattedCharSequence: one line of text as Font.split makes it (plain text here).
package net.minecraft.util;

public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
