// Stand-in for Minecraft's Component: chat text (literal or translatable) with a style.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style getStyle();

    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    MutableComponent plainCopy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }
}
