// Stand-in for Minecraft's Registry: a simple map of id to entry for one registry key, holding what was registered.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    private Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** The one registry for a registry key, made on first use. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> forKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>(key));
    }

    /**
     * Registration is accepted at any time because this registry never freezes, unlike
     * Minecraft's, which throws once frozen.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        synchronized (registry) {
            if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
            registry.byId.put(id, value);
            registry.byValue.put(value, id);
        }
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    public synchronized T get(ResourceLocation id) { return byId.get(id); }
    public synchronized Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    public synchronized ResourceLocation getKey(T value) { return byValue.get(value); }
    public synchronized boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public synchronized Set<ResourceLocation> keySet() { return Set.copyOf(byId.keySet()); }
    public synchronized Map<ResourceLocation, T> entries() { return new LinkedHashMap<>(byId); }
    public synchronized Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(id -> ResourceKey.create(key, id));
    }

    @Override public synchronized Iterator<T> iterator() { return List.copyOf(byId.values()).iterator(); }
}
