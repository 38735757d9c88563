// Stand-in for JEI's IBookmarkOverlay: the mod only reaches its bookmark list by reflection.
package mezz.jei.api.runtime;

public interface IBookmarkOverlay {
}
