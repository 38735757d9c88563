/*
 * Block entity for a networked interface that hands nearly all work to an EnhancedInterfaceLogic:
 * grid changes, saving and loading, drops, upgrades and transfer settings. The managed node is
 * created with a shared listener that routes grid changes into the owner's logic. An IItemHandler
 * view over the logic's storage limits each extraction to one stack of the slot's item. When
 * dismantled into an item, the stored inventories are packed into the item's custom data under one
 * key and read back when settings are imported from such an item.
 */
package com.valdedex.devices.interfaceblock;

import appeng.api.config.Actionable;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.helpers.InterfaceLogicHost;
import appeng.helpers.externalstorage.GenericStackItemStorage;
import appeng.me.helpers.BlockEntityNodeListener;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuHostLocator;
import appeng.util.SettingsFrom;

import com.valdedex.devices.TransferHost;
import com.valdedex.devices.TransferSettings;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/** Block entity of the enhanced interface, delegating to {@link EnhancedInterfaceLogic}. */
public final class EnhancedInterfaceBlockEntity extends AENetworkedBlockEntity
        implements InterfaceLogicHost, TransferHost {
    /**
     * exportSettings and importSettings must use this same key for packed inventories to survive
     * dismantling.
     */
    private static final String PACKED_STOCK = "valdedex:interface_stock";

    /**
     * One static listener serves every block entity, because each callback is passed the owning
     * instance.
     */
    private static final IGridNodeListener<EnhancedInterfaceBlockEntity> NODE_LISTENER = new BlockEntityNodeListener<>() {
        @Override
        public void onGridChanged(EnhancedInterfaceBlockEntity owner, IGridNode node) {
            owner.logic.gridChanged();
        }
    };

    /**
     * Declared before itemHandler, so the logic exists when itemHandler's initializer reads its
     * storage.
     */
    private final EnhancedInterfaceLogic logic = new EnhancedInterfaceLogic(getMainNode(), this,
            getItemFromBlockEntity());

    /** Item view of the interface storage; extraction is limited to one stack of the slot's item. */
    private final IItemHandler itemHandler = new GenericStackItemStorage(logic.getStorage()) {
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            var storage = logic.getStorage();
            // Non-item slots and non-positive amounts give EMPTY; e.g. asking for 100 of an item
            // that stacks to 64 requests only 64.
            if (amount > 0 && storage.getKey(slot) instanceof AEItemKey key) {
                int extracted = (int) storage.extract(slot, key, Math.min(amount, key.getMaxStackSize()),
                        Actionable.ofSimulate(simulate));
                return key.toStack(extracted);
            }
            return ItemStack.EMPTY;
        }
    };

    public EnhancedInterfaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected IManagedGridNode createMainNode() {
        return GridHelper.createManagedNode(this, NODE_LISTENER);
    }

    @Override
    protected Item getItemFromBlockEntity() {
        return getBlockState().getBlock().asItem();
    }

    @Override
    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
        // Neighbours are only told about a state change after the grid has booted.
        if (getMainNode().hasGridBooted()) {
            logic.notifyNeighbors();
        }
    }

    @Override
    public EnhancedInterfaceLogic getInterfaceLogic() {
        return logic;
    }

    @Override
    public TransferSettings.Kind transferKind() {
        // The INTERFACE kind makes the transfer panel show both input and output rows.
        return TransferSettings.Kind.INTERFACE;
    }

    @Override
    public TransferSettings transferSettings() {
        return logic.automation.settings();
    }

    @Override
    public int activeTransfers() {
        return logic.automation.active();
    }

    @Override
    public void setTransferSettings(TransferSettings settings) {
        // Applies the settings, marks the block entity for saving, then alerts the grid's tick
        // manager to this node so a sleeping device is ticked again under the new settings.
        logic.automation.configure(settings);
        saveChanges();
        getMainNode().ifPresent((grid, node) -> grid.getTickManager().alertDevice(node));
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    public ItemStack getMainMenuIcon() {
        return new ItemStack(getItemFromBlockEntity());
    }

    @Override
    @Nullable
    public InternalInventory getSubInventory(ResourceLocation id) {
        // Only the upgrades id is answered by the logic; any other id goes to the superclass.
        return UPGRADES.equals(id) ? logic.getUpgrades() : super.getSubInventory(id);
    }

    public void openMenu(Player player, MenuHostLocator locator) {
        MenuOpener.open(EnhancedInterfaceMenu.TYPE, player, locator);
    }

    @Override
    public void returnToMainMenu(Player player, ISubMenu subMenu) {
        MenuOpener.returnTo(EnhancedInterfaceMenu.TYPE, player, subMenu.getLocator());
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        logic.writeToNBT(data, registries);
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        logic.readFromNBT(data, registries);
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        super.addAdditionalDrops(level, pos, drops);
        logic.addDrops(drops);
    }

    @Override
    public void clearContent() {
        super.clearContent();
        logic.clearContent();
    }

    @Override
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, @Nullable Player player) {
        super.exportSettings(mode, builder, player);
        // Runs only when dismantling into an item, and only with a level, whose registry access
        // the serialization needs.
        if (mode == SettingsFrom.DISMANTLE_ITEM && getLevel() != null) {
            // Pack the stored inventories into the dismantled item's custom data
            var packed = new CompoundTag();
            logic.writeInventories(packed, getLevel().registryAccess());
            // Empty inventories add no custom data to the item.
            if (!packed.isEmpty()) {
                // Reads custom data already placed in the builder and copies it, so other entries
                // survive alongside the packed stock.
                var current = builder.build();
                var data = current.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                data.put(PACKED_STOCK, packed);
                builder.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
            }
        }
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap input, @Nullable Player player) {
        super.importSettings(mode, input, player);
        if (mode == SettingsFrom.DISMANTLE_ITEM && getLevel() != null) {
            var data = input.get(DataComponents.CUSTOM_DATA);
            if (data != null) {
                var tag = data.copyTag();
                // Items without the key, such as ones with only other custom data, leave the
                // inventories untouched.
                if (tag.contains(PACKED_STOCK)) {
                    logic.readInventories(tag.getCompound(PACKED_STOCK), getLevel().registryAccess());
                }
            }
        }
    }
}
