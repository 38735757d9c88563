// Stand-in for JEI's BookmarkOverlay: holds the bookmarkList field the mod reads by reflection.
package mezz.jei.gui.overlay.bookmarks;

import mezz.jei.api.runtime.IBookmarkOverlay;
import mezz.jei.gui.bookmarks.BookmarkList;

public class BookmarkOverlay implements IBookmarkOverlay {
    private final BookmarkList bookmarkList;

    public BookmarkOverlay(BookmarkList bookmarkList) {
        this.bookmarkList = bookmarkList;
    }
}
