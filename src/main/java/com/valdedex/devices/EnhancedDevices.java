/*
 * Registers the enhanced interface block, its item and block entity type, the two enhanced bus
 * items and four menus, all in the "valdedex" namespace. register must be given the mod event bus.
 * It attaches the deferred registers, bus part models, capability and creative-tab listeners, and
 * a common-setup task. The interface's block entity type is built lazily while registries are
 * populated: it links the block, block item and factory, and the capabilities and upgrade slots
 * later look them up through the holders.
 */
package com.valdedex.devices;

import appeng.api.AECapabilities;
import appeng.api.ids.AECreativeTabIds;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.parts.PartModels;
import appeng.api.upgrades.Upgrades;
import appeng.block.AEBaseBlockItem;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.items.parts.PartItem;

import com.valdedex.devices.bus.EnhancedExportBusPart;
import com.valdedex.devices.bus.EnhancedImportBusPart;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceBlock;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceBlockEntity;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceMenu;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceStockMenu;
import com.valdedex.tnt.GiantTnt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class EnhancedDevices {
	private static final DeferredRegister.Blocks BLOCKS =
			DeferredRegister.createBlocks("valdedex");
	private static final DeferredRegister.Items ITEMS =
			DeferredRegister.createItems("valdedex");
	private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "valdedex");
	private static final DeferredRegister<MenuType<?>> MENUS =
			DeferredRegister.create(Registries.MENU, "valdedex");

	/**
	 * Other holders call INTERFACE.get() inside their suppliers, so those suppliers may only run
	 * after blocks are registered.
	 */
	public static final DeferredBlock<EnhancedInterfaceBlock> INTERFACE =
			BLOCKS.register("enhanced_interface", EnhancedInterfaceBlock::new);

	private static final DeferredHolder<Item, AEBaseBlockItem> INTERFACE_ITEM =
			ITEMS.register("enhanced_interface", () -> new AEBaseBlockItem(INTERFACE.get(), new Item.Properties()));
	/**
	 * Each bus item creates its part through the constructor reference when placed.
	 */
	private static final DeferredHolder<Item, PartItem<EnhancedImportBusPart>> IMPORT_BUS =
			ITEMS.register("enhanced_import_bus",
					() -> new PartItem<>(new Item.Properties(),
							EnhancedImportBusPart.class, EnhancedImportBusPart::new));
	private static final DeferredHolder<Item, PartItem<EnhancedExportBusPart>> EXPORT_BUS =
			ITEMS.register("enhanced_export_bus",
					() -> new PartItem<>(new Item.Properties(),
							EnhancedExportBusPart.class, EnhancedExportBusPart::new));

	/**
	 * The supplier runs during block entity type registration and needs both the block and its
	 * item to be registered already.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnhancedInterfaceBlockEntity>> INTERFACE_ENTITY =
			BLOCK_ENTITIES.register("enhanced_interface", EnhancedDevices::registerInterfaceEntity);

	static {
		// The suppliers return types that the menu classes already built when they loaded; only
		// registration happens here, under the same ids used to build the bus menus.
		MENUS.register("enhanced_import_bus", () -> EnhancedBusMenu.IMPORT_TYPE);
		MENUS.register("enhanced_export_bus", () -> EnhancedBusMenu.EXPORT_TYPE);
		MENUS.register("enhanced_interface", () -> EnhancedInterfaceMenu.TYPE);
		MENUS.register("enhanced_interface_stock_amount", () -> EnhancedInterfaceStockMenu.TYPE);
	}

	public static void register(IEventBus modBus) {
		BLOCKS.register(modBus);
		ITEMS.register(modBus);
		BLOCK_ENTITIES.register(modBus);
		MENUS.register(modBus);
		// Makes the bus parts' model locations known to AE2's part model system.
		PartModels.registerModels(EnhancedImportBusPart.MODEL_BASE, EnhancedExportBusPart.MODEL_BASE);
		modBus.addListener(EnhancedDevices::registerCapabilities);
		modBus.addListener(EnhancedDevices::populateCreativeTab);
		// enqueueWork defers setup until after the parallel common-setup phase, so the upgrade
		// registry is not changed from several threads at once.
		modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(EnhancedDevices::setup));
	}

	private static BlockEntityType<EnhancedInterfaceBlockEntity> registerInterfaceEntity() {
		var block = INTERFACE.get();
		// Passing null to build leaves the type without a data-fixer type.
		var type = BlockEntityType.Builder.of(EnhancedDevices::createInterface, block).build(null);
		// Links the AE2 block to this type and class so the block can create and find its entity;
		// the two trailing arguments are left null.
		block.setBlockEntity(EnhancedInterfaceBlockEntity.class, type, null, null);
		// Maps the type to the interface item in AE2's block-entity-to-item table.
		AEBaseBlockEntity.registerBlockEntityItem(type, INTERFACE_ITEM.get());
		return type;
	}

	private static EnhancedInterfaceBlockEntity createInterface(BlockPos pos, BlockState state) {
		// Reads the holder when each entity is created, which only happens after registration has
		// bound it.
		return new EnhancedInterfaceBlockEntity(INTERFACE_ENTITY.get(), pos, state);
	}

	/**
	 * Each capability ignores the side argument, so every face exposes the same object.
	 */
	private static void registerCapabilities(RegisterCapabilitiesEvent event) {
		var type = INTERFACE_ENTITY.get();
		event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, type,
				(be, side) -> (IInWorldGridNodeHost) be);
		event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type,
				(be, side) -> be.getItemHandler());
		event.registerBlockEntity(AECapabilities.GENERIC_INTERNAL_INV, type,
				(be, side) -> be.getInterfaceLogic().getStorage());
		event.registerBlockEntity(AECapabilities.ME_STORAGE, type,
				(be, side) -> be.getInterfaceLogic().getInventory());
	}

	private static void populateCreativeTab(BuildCreativeModeTabContentsEvent event) {
		// Items are added only to AE2's main tab; every other tab is left unchanged.
		if (event.getTabKey() == AECreativeTabIds.MAIN) {
			event.accept(INTERFACE_ITEM.get());
			event.accept(IMPORT_BUS.get());
			event.accept(EXPORT_BUS.get());
			event.accept(GiantTnt.ITEM.get());
		}
	}

	/**
	 * Upgrade counts are the number of cards of each kind a device accepts. The interface takes
	 * one fuzzy and one crafting card; the buses share a base set, then import also takes an
	 * inverter card and export a crafting card.
	 */
	private static void setup() {
		Upgrades.add(AEItems.FUZZY_CARD, INTERFACE.get(), 1);
		Upgrades.add(AEItems.CRAFTING_CARD, INTERFACE.get(), 1);
		registerBusUpgrades(IMPORT_BUS.get());
		registerBusUpgrades(EXPORT_BUS.get());
		Upgrades.add(AEItems.INVERTER_CARD, IMPORT_BUS.get(), 1);
		Upgrades.add(AEItems.CRAFTING_CARD, EXPORT_BUS.get(), 1);
	}

	private static void registerBusUpgrades(Item bus) {
		Upgrades.add(AEItems.FUZZY_CARD, bus, 1);
		Upgrades.add(AEItems.REDSTONE_CARD, bus, 1);
		// Buses accept up to five capacity cards and four speed cards, but only one fuzzy and one
		// redstone card.
		Upgrades.add(AEItems.CAPACITY_CARD, bus, 5);
		Upgrades.add(AEItems.SPEED_CARD, bus, 4);
	}

	private EnhancedDevices() {
	}
}
