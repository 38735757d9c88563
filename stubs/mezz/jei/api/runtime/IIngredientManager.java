// Stand-in for JEI's IIngredientManager: only the members this mod calls.
package mezz.jei.api.runtime;

import java.util.Optional;
import mezz.jei.api.ingredients.ITypedIngredient;

public interface IIngredientManager {
    <V> Optional<ITypedIngredient<V>> createTypedIngredient(V ingredient, boolean normalize);
}
