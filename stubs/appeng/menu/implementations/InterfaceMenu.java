// Stand-in for AE2's InterfaceMenu: config and storage slots of an interface.
package appeng.menu.implementations;

import appeng.helpers.InterfaceLogicHost;
import appeng.menu.SlotSemantics;
import appeng.menu.slot.AppEngSlot;
import appeng.menu.slot.FakeSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class InterfaceMenu extends UpgradeableMenu<InterfaceLogicHost> {
    public static final String ACTION_OPEN_SET_AMOUNT = "setAmount";

    public InterfaceMenu(MenuType<?> menuType, int id, Inventory ip, InterfaceLogicHost host) {
        super(menuType, id, ip, host);
        registerClientAction(ACTION_OPEN_SET_AMOUNT, Integer.class, this::openSetAmountMenu);
        var config = host.getConfig().createMenuWrapper();
        for (int i = 0; i < config.size(); i++) addSlot(new FakeSlot(config, i), SlotSemantics.CONFIG);
        var storage = host.getStorage().createMenuWrapper();
        for (int i = 0; i < storage.size(); i++) addSlot(new AppEngSlot(storage, i), SlotSemantics.STORAGE);
        createPlayerInventorySlots(ip);
    }

    public void openSetAmountMenu(int configSlot) {
        // On the server this does nothing in the stub, where AE2 opens the amount menu for that
        // config slot.
        if (isClientSide()) sendClientAction(ACTION_OPEN_SET_AMOUNT, configSlot);
    }
}
