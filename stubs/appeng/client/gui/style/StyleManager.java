// Stand-in for AE2's StyleManager: reads a screen style JSON from AE2's assets (assets/ae2/screens/...) with Gson.
// AE2's own files are not here: a missing screen file gives a plain panel with a title and the player inventory; a missing include adds nothing.
package appeng.client.gui.style;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.chat.Component;

public final class StyleManager {
    private static final String PLAYER_INVENTORY = """
            {"slots": {"PLAYER_INVENTORY": {"left": 8, "bottom": 82, "grid": "BREAK_AFTER_9COLS"},
                       "PLAYER_HOTBAR": {"left": 8, "bottom": 24, "grid": "HORIZONTAL"}}}""";

    private static final String FALLBACK = """
            {"generatedBackground": {"width": 176, "height": 166}, "includes": ["common/player_inventory.json"],
             "text": {"dialog_title": {"text": "", "position": {"left": 8, "top": 6}}}}""";

    public static ScreenStyle loadStyleDoc(String path) {
        var style = new ScreenStyle();
        read(style, StyleManager.class.getResource("/assets/ae2" + path) == null ? "/screens/fallback.json" : path);
        return style;
    }

    private static void read(ScreenStyle style, String path) {
        JsonObject doc;
        if (path.endsWith("/common/player_inventory.json") || path.equals("/screens/fallback.json")) {
            doc = JsonParser.parseString(path.equals("/screens/fallback.json") ? FALLBACK : PLAYER_INVENTORY).getAsJsonObject();
        } else {
            var in = StyleManager.class.getResourceAsStream("/assets/ae2" + path);
            if (in == null) return;
            try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                doc = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (doc.has("includes")) {
            String folder = path.substring(0, path.lastIndexOf('/') + 1);
            for (var include : doc.getAsJsonArray("includes"))
                read(style, java.net.URI.create(folder + include.getAsString()).normalize().getPath());
        }
        if (doc.has("background")) {
            var background = doc.getAsJsonObject("background");
            var blitter = Blitter.texture(background.get("texture").getAsString());
            if (background.has("srcRect")) {
                var r = background.getAsJsonArray("srcRect");
                blitter.src(r.get(0).getAsInt(), r.get(1).getAsInt(), r.get(2).getAsInt(), r.get(3).getAsInt());
            }
            style.background = blitter;
        }
        if (doc.has("generatedBackground")) {
            var size = doc.getAsJsonObject("generatedBackground");
            style.generatedBackground = new int[] {size.get("width").getAsInt(), size.get("height").getAsInt()};
        }
        // This stub never reads a palette section, so ScreenStyle.getColor always returns the
        // PaletteColor defaults, while AE2's StyleManager reads a style's palette.
        if (doc.has("widgets")) doc.getAsJsonObject("widgets").asMap().forEach((id, e) -> style.widgets.put(id, position(e)));
        if (doc.has("slots")) doc.getAsJsonObject("slots").asMap().forEach((id, e) -> style.slots.put(id, position(e)));
        if (doc.has("text")) doc.getAsJsonObject("text").asMap().forEach((id, e) -> style.text.put(id, new ScreenStyle.Text(
                component(e.getAsJsonObject().get("text")), position(e.getAsJsonObject().get("position")))));
    }

    private static Integer optional(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : null;
    }

    private static ScreenStyle.Position position(JsonElement element) {
        if (element == null) return new ScreenStyle.Position(0, 0, null, null, null, null, null);
        var o = element.getAsJsonObject();
        return new ScreenStyle.Position(optional(o, "left"), optional(o, "top"), optional(o, "right"), optional(o, "bottom"),
                optional(o, "width"), optional(o, "height"), o.has("grid") ? o.get("grid").getAsString() : null);
    }

    private static Component component(JsonElement element) {
        if (element == null) return Component.empty();
        if (element.isJsonPrimitive()) return Component.literal(element.getAsString());
        var o = element.getAsJsonObject();
        return o.has("translate") ? Component.translatable(o.get("translate").getAsString())
                : Component.literal(o.has("text") ? o.get("text").getAsString() : "");
    }
}
