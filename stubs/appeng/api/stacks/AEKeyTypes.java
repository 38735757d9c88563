// Stand-in for AE2's AEKeyTypes registry of key types.
package appeng.api.stacks;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public final class AEKeyTypes {
    private AEKeyTypes() {
    }

    /**
     * Only items and fluids; AE2 also lists key types registered by other mods.
     */
    public static Set<AEKeyType> getAll() {
        return new LinkedHashSet<>(List.of(AEKeyType.items(), AEKeyType.fluids()));
    }

    public static AEKeyType get(ResourceLocation id) {
        for (var type : getAll()) if (type.getId().equals(id)) return type;
        return null;
    }
}
