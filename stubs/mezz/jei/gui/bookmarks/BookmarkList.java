// Stand-in for JEI's BookmarkList: holds the bookmarks; the mod reaches it and its factory by reflection.
package mezz.jei.gui.bookmarks;

import java.util.ArrayList;
import java.util.List;

public class BookmarkList {
    private final BookmarkFactory bookmarkFactory = new BookmarkFactory();
    private final List<IBookmark> bookmarks = new ArrayList<>();

    public boolean add(IBookmark bookmark) {
        return !bookmarks.contains(bookmark) && bookmarks.add(bookmark);
    }

    public List<IBookmark> getElements() {
        return List.copyOf(bookmarks);
    }
}
