// Stand-in for JEI's ITypedIngredient: an ingredient JEI knows the type of.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
