// Stand-in for AE2's PartModels: the set of part model locations to load.
package appeng.api.parts;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public final class PartModels {
    private static final Set<ResourceLocation> MODELS = new LinkedHashSet<>();

    private PartModels() {
    }

    public static synchronized void registerModels(ResourceLocation... partModels) {
        Collections.addAll(MODELS, partModels);
    }

    public static synchronized Set<ResourceLocation> getModels() {
        return Set.copyOf(MODELS);
    }
}
