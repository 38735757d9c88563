// Stand-in for AE2's InterfaceLogicHost.
package appeng.helpers;

import appeng.api.networking.security.IActionHost;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.menu.ISubMenuHost;
import appeng.menu.locator.MenuHostLocator;
import appeng.util.ConfigInventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface InterfaceLogicHost extends IActionHost, IUpgradeableObject, IConfigurableObject, ISubMenuHost {
    /**
     * Casts the host itself, so this stub works only for hosts that are block entities; in AE2
     * each host implements this method.
     */
    default BlockEntity getBlockEntity() {
        return (BlockEntity) this;
    }

    void saveChanges();

    InterfaceLogic getInterfaceLogic();

    void openMenu(Player player, MenuHostLocator locator);

    default ConfigInventory getConfig() {
        return getInterfaceLogic().getConfig();
    }

    default ConfigInventory getStorage() {
        return getInterfaceLogic().getStorage();
    }

    @Override
    default IUpgradeInventory getUpgrades() {
        return getInterfaceLogic().getUpgrades();
    }

    @Override
    default IConfigManager getConfigManager() {
        return getInterfaceLogic().getConfigManager();
    }

    default int getPriority() {
        return getInterfaceLogic().getPriority();
    }

    default void setPriority(int priority) {
        getInterfaceLogic().setPriority(priority);
    }
}
