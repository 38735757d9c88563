package com.github.valdedex.crafting.aelis;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Selects the variants that take part in cyclic crafting regions. */
final class AelisCyclicCraftingMembership {

    private AelisCyclicCraftingMembership() {
    }

    /** Returns the ids of variants in detected cyclic regions that consume a key of their own region. */
    static <K, V> Set<V> find(Map<K, List<AelisCyclicDemandSolver.Variant<K, V>>> variants) {
        // The result follows detection order and cannot be modified.
        Objects.requireNonNull(variants, "variants");
        var keys = new LinkedHashMap<K, AelisCyclicRegionDetector.KeyModel<K, V>>();
        for (var entry : variants.entrySet()) {
            keys.put(entry.getKey(), new AelisCyclicRegionDetector.KeyModel<>(entry.getValue(), true));
        }
        var result = new LinkedHashSet<V>();
        for (var region : AelisCyclicRegionDetector.detect(keys)) {
            // Without a checkpoint to poll, a no-op is passed.
            addComponentMembers(region.variants(), region.keys(), result, () -> {
            });
        }
        return Collections.unmodifiableSet(result);
    }

    /** Adds the ids of variants of component keys that take an input from the same component; polls the checkpoint throughout. */
    static <K, V, E1 extends Exception, E2 extends Exception> void addComponentMembers(
            Map<K, List<AelisCyclicDemandSolver.Variant<K, V>>> variants,
            Collection<K> component,
            Set<V> members,
            AelisCyclicRegionDetector.Checkpoint<E1, E2> checkpoint
    ) throws E1, E2 {
        // Works on a hash copy, so membership tests take constant time. An empty component adds
        // nothing.
        var componentKeys = new HashSet<>(component);
        for (var key : component) {
            checkpoint.check();
            for (var variant : variants.getOrDefault(key, List.of())) {
                checkpoint.check();
                for (var input : variant.inputs()) {
                    checkpoint.check();
                    if (componentKeys.contains(input.key())) {
                        // One matching input is enough. The set ignores ids that have already been
                        // added.
                        members.add(variant.id());
                        break;
                    }
                }
            }
        }
    }
}
