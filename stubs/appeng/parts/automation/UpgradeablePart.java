// Stand-in for AE2's UpgradeablePart: a part with card slots and a config manager.
package appeng.parts.automation;

import appeng.api.config.RedstoneMode;
import appeng.api.config.Settings;
import appeng.api.parts.IPartItem;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.core.definitions.AEItems;
import appeng.parts.AEBasePart;
import appeng.util.ConfigManager;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public abstract class UpgradeablePart extends AEBasePart implements IUpgradeableObject, IConfigurableObject {
    private final ConfigManager config;
    private final IUpgradeInventory upgrades;

    public UpgradeablePart(IPartItem<?> partItem) {
        super(partItem);
        this.upgrades = UpgradeInventories.forMachine(partItem, 5, this::upgradesChanged);
        this.config = new ConfigManager(() -> { if (getHost() != null) getHost().markForSave(); });
    }

    protected void upgradesChanged() {
        if (getHost() != null) getHost().markForSave();
    }

    protected ConfigManager getConfigManagerImpl() {
        return config;
    }

    @Override
    public IConfigManager getConfigManager() {
        return config;
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    public RedstoneMode getRSMode() {
        return isUpgradedWith(AEItems.REDSTONE_CARD) && config.hasSetting(Settings.REDSTONE_CONTROLLED)
                ? config.getSetting(Settings.REDSTONE_CONTROLLED) : RedstoneMode.IGNORE;
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        config.readFromNBT(data);
        upgrades.readFromNBT(data, "upgrades", registries);
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        config.writeToNBT(data);
        upgrades.writeToNBT(data, "upgrades", registries);
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
        for (int i = 0; i < upgrades.size(); i++) if (!upgrades.getStackInSlot(i).isEmpty()) drops.add(upgrades.getStackInSlot(i));
    }
}
