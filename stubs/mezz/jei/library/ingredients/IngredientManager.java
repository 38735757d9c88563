// Stand-in for JEI's IngredientManager: knows item and fluid stacks, as JEI on NeoForge does.
package mezz.jei.library.ingredients;

import java.util.Optional;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public class IngredientManager implements IIngredientManager {
    @Override
    public <V> Optional<ITypedIngredient<V>> createTypedIngredient(V ingredient, boolean normalize) {
        // The normalize argument is ignored, so stacks keep their count, whereas JEI normalizes
        // them when asked.
        Object uid = ingredient instanceof ItemStack item && !item.isEmpty() ? item.getItem()
                : ingredient instanceof FluidStack fluid && !fluid.isEmpty() ? fluid.getFluid() : null;
        return uid == null ? Optional.empty() : Optional.of(new TypedIngredient<>(ingredient, uid));
    }
}
