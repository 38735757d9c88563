// Stand-in for JEI's TypedIngredient: an ingredient with the uid JEI compares it by.
package mezz.jei.library.ingredients;

import java.util.Objects;
import mezz.jei.api.ingredients.ITypedIngredient;

public record TypedIngredient<T>(T getIngredient, Object uid) implements ITypedIngredient<T> {
    @Override
    public boolean equals(Object o) {
        return o instanceof TypedIngredient<?> other && uid.equals(other.uid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uid);
    }
}
