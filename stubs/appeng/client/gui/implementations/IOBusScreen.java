// Stand-in for AE2's IOBusScreen: the import/export bus screen.
package appeng.client.gui.implementations;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.implementations.IOBusMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class IOBusScreen extends AEBaseScreen<IOBusMenu> {
    /**
     * This stub adds no setting buttons, unlike AE2's bus screen.
     */
    public IOBusScreen(IOBusMenu menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }
}
