// Stand-in for AE2's UpgradeableMenu: a menu on an upgradeable host with card slots.
package appeng.menu.implementations;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantics;
import appeng.menu.slot.AppEngSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public abstract class UpgradeableMenu<T extends IUpgradeableObject> extends AEBaseMenu {
    private final T host;

    /**
     * Only the card slots are set up here; AE2's constructor also sets up the config slots and
     * adds the player inventory slots.
     */
    public UpgradeableMenu(MenuType<?> menuType, int id, Inventory ip, T host) {
        super(menuType, id, ip, host);
        this.host = host;
        setupUpgrades(host.getUpgrades());
    }

    @Override
    public T getHost() {
        return host;
    }

    protected void setupUpgrades(IUpgradeInventory upgrades) {
        for (int i = 0; i < upgrades.size(); i++) addSlot(new AppEngSlot(upgrades, i), SlotSemantics.UPGRADE);
    }
}
