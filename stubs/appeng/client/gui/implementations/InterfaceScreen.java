// Stand-in for AE2's InterfaceScreen: the priority button and one set-amount button per config slot (amtButton1..N).
package appeng.client.gui.implementations;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.Icon;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.IconButton;
import appeng.menu.SlotSemantics;
import appeng.menu.implementations.InterfaceMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class InterfaceScreen<C extends InterfaceMenu> extends AEBaseScreen<C> {
    public InterfaceScreen(C menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        // This priority button does nothing in this stub, while AE2's button opens the priority
        // menu.
        widgets.add("openPriority", iconButton(Icon.WRENCH, button -> { }));
        var configSlots = menu.getSlots(SlotSemantics.CONFIG);
        for (int i = 0; i < configSlots.size(); i++) {
            int slot = configSlots.get(i).getContainerSlot();
            var button = widgets.add("amtButton" + (1 + i), iconButton(Icon.COG, b -> menu.openSetAmountMenu(slot)));
            button.setSize(8, 8);
            button.setMessage(Component.translatable("gui.tooltips.ae2.InterfaceSetStockAmount"));
        }
    }

    private static IconButton iconButton(Icon icon, IconButton.OnPress onPress) {
        return new IconButton(onPress) {
            @Override
            protected Icon getIcon() {
                return icon;
            }
        };
    }
}
