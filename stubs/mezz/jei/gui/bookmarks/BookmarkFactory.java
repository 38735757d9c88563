// Stand-in for JEI's BookmarkFactory: the create method the mod calls by reflection.
package mezz.jei.gui.bookmarks;

import mezz.jei.api.ingredients.ITypedIngredient;

public class BookmarkFactory {
    public IBookmark create(ITypedIngredient<?> ingredient) {
        return new IngredientBookmark(ingredient);
    }
}
