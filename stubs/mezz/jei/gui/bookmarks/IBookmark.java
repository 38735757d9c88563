// Stand-in for JEI's IBookmark: an entry of the bookmark list.
package mezz.jei.gui.bookmarks;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IBookmark {
    ITypedIngredient<?> getIngredient();
}
