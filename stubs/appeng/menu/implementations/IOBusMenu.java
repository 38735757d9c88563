// Stand-in for AE2's IOBusMenu: config slots of an import or export bus.
package appeng.menu.implementations;

import appeng.menu.SlotSemantics;
import appeng.menu.slot.FakeSlot;
import appeng.parts.automation.IOBusPart;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class IOBusMenu extends UpgradeableMenu<IOBusPart> {
    public IOBusMenu(MenuType<?> menuType, int id, Inventory ip, IOBusPart host) {
        super(menuType, id, ip, host);
        var config = host.getConfig().createMenuWrapper();
        for (int i = 0; i < config.size(); i++) addSlot(new FakeSlot(config, i), SlotSemantics.CONFIG);
        createPlayerInventorySlots(ip);
    }
}
