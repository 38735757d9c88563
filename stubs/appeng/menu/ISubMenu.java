// Stand-in for AE2's ISubMenu.
package appeng.menu;

import appeng.menu.locator.MenuHostLocator;

public interface ISubMenu {
    MenuHostLocator getLocator();

    Object getHost();
}
