// Stand-in for JEI's IngredientBookmark: a bookmark of one ingredient, equal by the ingredient.
package mezz.jei.gui.bookmarks;

import mezz.jei.api.ingredients.ITypedIngredient;

public record IngredientBookmark(ITypedIngredient<?> getIngredient) implements IBookmark {
}
