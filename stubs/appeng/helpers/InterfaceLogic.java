// Stand-in for AE2's InterfaceLogic: config/storage slots, cards, settings, priority and request sources.
package appeng.helpers;

import appeng.api.config.FuzzyMode;
import appeng.api.config.Settings;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.api.util.IConfigManager;
import appeng.api.util.IConfigurableObject;
import appeng.util.ConfigInventory;
import appeng.util.ConfigManager;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public abstract class InterfaceLogic implements ICraftingRequester, IUpgradeableObject, IConfigurableObject {
    protected final InterfaceLogicHost host;
    protected final IManagedGridNode mainNode;
    protected final IActionSource actionSource;
    protected final IActionSource interfaceRequestSource;
    private final ConfigInventory config;
    private final ConfigInventory storage;
    private final IUpgradeInventory upgrades;
    private final ConfigManager cm = new ConfigManager(this::onConfigChanged);
    private int priority;

    public InterfaceLogic(IManagedGridNode gridNode, InterfaceLogicHost host, Item is) {
        this(gridNode, host, is, 9);
    }

    public InterfaceLogic(IManagedGridNode gridNode, InterfaceLogicHost host, Item is, int slots) {
        this.host = host;
        this.mainNode = gridNode;
        this.actionSource = IActionSource.ofMachine(host);
        this.interfaceRequestSource = new InterfaceRequestSource(host);
        this.config = ConfigInventory.configStacks(slots, this::onConfigChanged);
        this.storage = ConfigInventory.storage(slots, this::onConfigChanged);
        this.upgrades = UpgradeInventories.forMachine(is, 2, this::onConfigChanged);
        cm.registerSetting(Settings.FUZZY_MODE, FuzzyMode.IGNORE_ALL);
    }

    /**
     * A change here only triggers a save; in AE2 a config or storage change also recomputes which
     * slots must be stocked or returned and wakes the interface.
     */
    private void onConfigChanged() {
        host.saveChanges();
    }

    public ConfigInventory getConfig() {
        return config;
    }

    public ConfigInventory getStorage() {
        return storage;
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    @Override
    public IConfigManager getConfigManager() {
        return cm;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
        host.saveChanges();
    }

    @Override
    public IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    public void notifyNeighbors() {
        var be = host.getBlockEntity();
        if (be != null && be.getLevel() != null) be.getLevel().updateNeighborsAt(be.getBlockPos(), be.getBlockState().getBlock());
    }

    protected OptionalInt getRequestInterfacePriority(IActionSource src) {
        return src.context(InterfaceRequestContext.class).map(ctx -> OptionalInt.of(ctx.getPriority())).orElse(OptionalInt.empty());
    }

    protected boolean isSameGrid(IActionSource src) {
        IGrid other = src.machine().map(IActionHost::getActionableNode).map(IGridNode::getGrid).orElse(null);
        return other == mainNode.getGrid();
    }

    /**
     * Config and storage slots are not written in this stub, unlike AE2, which saves both with the
     * settings, upgrades and priority, so stocked contents are lost on reload here.
     */
    public void writeToNBT(CompoundTag tag, HolderLookup.Provider registries) {
        cm.writeToNBT(tag);
        upgrades.writeToNBT(tag, "upgrades", registries);
        tag.putInt("priority", priority);
    }

    public void readFromNBT(CompoundTag tag, HolderLookup.Provider registries) {
        cm.readFromNBT(tag);
        upgrades.readFromNBT(tag, "upgrades", registries);
        priority = tag.getInt("priority");
    }

    public void addDrops(List<ItemStack> drops) {
        var storage = getStorage();
        for (int i = 0; i < storage.size(); i++) {
            var stack = storage.getStack(i);
            if (stack != null && stack.what() instanceof AEItemKey item) {
                for (long left = stack.amount(); left > 0; left -= item.getMaxStackSize()) {
                    drops.add(item.toStack((int) Math.min(left, item.getMaxStackSize())));
                }
            }
        }
        for (int i = 0; i < upgrades.size(); i++) if (!upgrades.getStackInSlot(i).isEmpty()) drops.add(upgrades.getStackInSlot(i));
    }

    public void clearContent() {
        getStorage().clear();
    }

    public interface InterfaceRequestContext {
        int getPriority();
    }

    private final class InterfaceRequestSource implements IActionSource, InterfaceRequestContext {
        private final IActionHost requestor;

        InterfaceRequestSource(IActionHost requestor) {
            this.requestor = requestor;
        }

        @Override
        public Optional<Player> player() {
            return Optional.empty();
        }

        @Override
        public Optional<IActionHost> machine() {
            return Optional.of(requestor);
        }

        @Override
        public <T> Optional<T> context(Class<T> key) {
            return key == InterfaceRequestContext.class ? Optional.of(key.cast(this)) : Optional.empty();
        }

        @Override
        public int getPriority() {
            return priority;
        }
    }
}
