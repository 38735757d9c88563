// Stand-in for JEI's JeiRuntime: the runtime handed to plugins, with its bookmark list.
package mezz.jei.library.runtime;

import mezz.jei.api.runtime.IBookmarkOverlay;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.gui.bookmarks.BookmarkList;
import mezz.jei.gui.overlay.bookmarks.BookmarkOverlay;
import mezz.jei.library.ingredients.IngredientManager;

public class JeiRuntime implements IJeiRuntime {
    /**
     * Public here so callers can reach the list the overlay holds; JEI's runtime has no such
     * field.
     */
    public final BookmarkList bookmarks = new BookmarkList();
    private final IIngredientManager ingredientManager = new IngredientManager();
    private final IBookmarkOverlay bookmarkOverlay = new BookmarkOverlay(bookmarks);

    @Override
    public IIngredientManager getIngredientManager() {
        return ingredientManager;
    }

    @Override
    public IBookmarkOverlay getBookmarkOverlay() {
        return bookmarkOverlay;
    }
}
