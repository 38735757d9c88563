// Stand-in for AE2's AESubScreen: the back button of a sub-menu screen, which asks the server to return to the main menu.
package appeng.client.gui.implementations;

import appeng.client.gui.Icon;
import appeng.client.gui.WidgetContainer;
import appeng.client.gui.widgets.IconButton;
import appeng.menu.ISubMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class AESubScreen {
    public static void addBackButton(ISubMenu subMenu, String id, WidgetContainer widgets) {
        var button = widgets.add(id, new IconButton(b -> Minecraft.getInstance().gameMode.returnToParentMenu()) {
            @Override
            protected Icon getIcon() {
                return Icon.BACK;
            }
        });
        button.setMessage(Component.translatable("gui.ae2.Back"));
    }
}
