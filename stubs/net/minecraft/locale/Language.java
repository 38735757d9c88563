// Stand-in for Minecraft's Language: en_us strings read from assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonParser;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> strings = new HashMap<>();
    private final Set<String> loaded = new HashSet<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public synchronized String getOrDefault(String key) {
        // Keys read as kind.namespace.path, so the namespace's file is loaded on first use.
        String[] parts = key.split("\\.");
        // Loads one namespace lazily per key, while Minecraft loads every namespace's file up
        // front.
        if (parts.length > 1 && loaded.add(parts[1])) {
            var in = Language.class.getClassLoader().getResourceAsStream("assets/" + parts[1] + "/lang/en_us.json");
            if (in != null) {
                try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
        }
        return strings.getOrDefault(key, key);
    }

    public boolean has(String key) {
        // A key that translates to itself counts as missing here, unlike Minecraft's presence
        // check.
        return !getOrDefault(key).equals(key);
    }
}
