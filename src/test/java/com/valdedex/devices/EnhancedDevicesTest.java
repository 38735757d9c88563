/*
 * Tests the mod's registrations, the bus menu's handling of transfer edits, saving and loading of
 * the bus and interface including a legacy settings tag, and how the interface keeps its stock
 * when dismantled or broken. Every test makes its own DeviceWorld. The save test uses a second
 * world as the loading side and copies tags across from the first.
 */
package com.valdedex.devices;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.parts.PartModels;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.upgrades.Upgrades;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.items.parts.PartItem;

import com.valdedex.devices.bus.EnhancedExportBusPart;
import com.valdedex.devices.bus.EnhancedImportBusPart;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceBlock;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceMenu;
import com.valdedex.devices.interfaceblock.EnhancedInterfaceStockMenu;

import com.valdedex.ValdeDex;

import host.Launcher;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** D12 registration, D7 the bus menu's transfer edits and D11 saving, dismantling and drops. */
class EnhancedDevicesTest {
    private static final AEItemKey IRON = AEItemKey.of(Items.IRON_INGOT);

    @Test
    void registersBlockItemsPartsMenusCardsTabEntriesAndModels() {
        // The instance is discarded; creating it runs DeviceWorld's static initializer, which
        // starts the host and fills the registries the lookups below read.
        new DeviceWorld();
        assertInstanceOf(EnhancedInterfaceBlock.class, BuiltInRegistries.BLOCK.get(ValdeDex.id("enhanced_interface")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ValdeDex.id("enhanced_interface")));
        var importBus = DeviceWorld.item("enhanced_import_bus");
        var exportBus = DeviceWorld.item("enhanced_export_bus");
        var iface = DeviceWorld.item("enhanced_interface");
        assertEquals(EnhancedImportBusPart.class, ((PartItem<?>) importBus).getPartClass());
        assertEquals(EnhancedExportBusPart.class, ((PartItem<?>) exportBus).getPartClass());
        // The comparison is by position, so the four menu type constants must match the registry
        // lookups of the four ids in that same order.
        assertEquals(List.of(EnhancedBusMenu.IMPORT_TYPE, EnhancedBusMenu.EXPORT_TYPE, EnhancedInterfaceMenu.TYPE, EnhancedInterfaceStockMenu.TYPE),
                List.of("enhanced_import_bus", "enhanced_export_bus", "enhanced_interface", "enhanced_interface_stock_amount").stream()
                        .map(id -> BuiltInRegistries.MENU.get(ValdeDex.id(id))).toList());
        // Expected card limits per device: five capacity cards on the export bus, four speed cards
        // on the import bus, one inverter on the import bus and none on the export bus, one
        // crafting card on the export bus and one fuzzy card on the interface.
        assertEquals(5, Upgrades.getMaxInstallable(AEItems.CAPACITY_CARD, exportBus));
        assertEquals(4, Upgrades.getMaxInstallable(AEItems.SPEED_CARD, importBus));
        assertEquals(1, Upgrades.getMaxInstallable(AEItems.INVERTER_CARD, importBus));
        assertEquals(0, Upgrades.getMaxInstallable(AEItems.INVERTER_CARD, exportBus));
        assertEquals(1, Upgrades.getMaxInstallable(AEItems.CRAFTING_CARD, exportBus));
        assertEquals(1, Upgrades.getMaxInstallable(AEItems.FUZZY_CARD, iface));
        // Collects the items of the creative tab's entries, so the check below passes whatever
        // order they appear in.
        var tab = Launcher.mainTab().getEntries().stream().map(ItemStack::getItem).toList();
        assertTrue(tab.containsAll(List.of(iface, importBus, exportBus)));
        assertTrue(PartModels.getModels().containsAll(List.of(EnhancedImportBusPart.MODEL_BASE, EnhancedExportBusPart.MODEL_BASE)));
    }

    @Test
    void busMenuEditTransferOnlyChangesTheFieldsOfItsKind() {
        var world = new DeviceWorld();
        var crate = new BlockPos(2, 0, 0);
        // The crate at (2,0,0) gives the bus a block to face; the bus lands in a cable host at
        // (1,0,0).
        world.placeCrate(crate);
        EnhancedExportBusPart bus = world.placeBus("enhanced_export_bus", crate, Direction.WEST);
        // An empty-hand click on the host's east face, where the part sits, opens the bus menu
        // server-side.
        world.use(crate.west(), Direction.EAST, ItemStack.EMPTY);
        var menu = assertInstanceOf(EnhancedBusMenu.class, world.player.containerMenu);
        assertEquals(TransferSettings.Kind.EXPORT, menu.kind());
        // Four edits as JSON client actions, two for input or general fields and two for output
        // fields, all on face 0.
        menu.receiveClientAction("editTransfer", "{\"field\":\"INPUT_PROBE\",\"value\":5,\"face\":0}");
        menu.receiveClientAction("editTransfer", "{\"field\":\"OUTPUT_PROBE\",\"value\":6,\"face\":0}");
        menu.receiveClientAction("editTransfer", "{\"field\":\"AMOUNT\",\"value\":256,\"face\":0}");
        menu.receiveClientAction("editTransfer", "{\"field\":\"OUTPUT_WORK\",\"value\":3000000000,\"face\":0}");
        // The first field stays at 20 although INPUT_PROBE was sent as 5, the third field takes
        // the output probe 6, and the last takes the amount 256. The fourth field stays at 1 after
        // the OUTPUT_WORK edit of 3000000000, a value above the int range.
        assertEquals(new TransferSettings(20, 1, 6, 1, 0, 256), bus.transferSettings());
    }

    @Test
    void savesTheBusAndTheInterfaceAndReadsLegacySettings() {
        var world = new DeviceWorld();
        var crate = new BlockPos(2, 0, 0);
        world.placeCrate(crate);
        EnhancedImportBusPart bus = world.placeBus("enhanced_import_bus", crate, Direction.WEST);
        // Distinct values in every position, so any field the save drops or moves shows up in the
        // equality check below.
        bus.setTransferSettings(new TransferSettings(9, 2, 20, 1, 0, 100));
        var host = (CableBusBlockEntity) world.level.getBlockEntity(crate.west());
        var loaded = new DeviceWorld();
        loaded.placeCrate(crate);
        EnhancedImportBusPart copy = loaded.placeBus("enhanced_import_bus", crate, Direction.WEST);
        // The part sits on the host's east side, so its data is read from the "east" entry of the
        // host's saved tag into a fresh bus placed the same way in the second world.
        copy.readFromNBT(host.saveWithoutMetadata(null).getCompound("east"), null);
        assertEquals(bus.transferSettings(), copy.transferSettings());

        var be = world.placeInterface(BlockPos.ZERO);
        // 3000000000 is above the int range, so the check below also shows the configured amount
        // is saved as a long.
        be.getConfig().setStack(4, new GenericStack(IRON, 3_000_000_000L));
        be.getStorage().setStack(4, new GenericStack(IRON, 70));
        var again = loaded.placeInterface(BlockPos.ZERO);
        // The interface's saved tag from the first world is loaded into a fresh interface at the
        // same position in the second world.
        again.loadWithComponents(be.saveWithoutMetadata(null), null);
        assertEquals(3_000_000_000L, again.getConfig().getAmount(4));
        assertEquals(70, again.getStorage().getAmount(4));

        var legacy = new CompoundTag();
        // A settings tag in the legacy layout: input and output face masks plus separate extract
        // and eject flags.
        legacy.putInt("inputs", 0b101);
        legacy.putBoolean("extract", false);
        legacy.putBoolean("eject", true);
        legacy.putInt("outputs", 0b110);
        var parent = new CompoundTag();
        parent.put("valdedex:transfer_settings", legacy);
        // read() uses the extract flag to decide whether the input mask counts, while
        // legacyEjectFaces returns the outputs mask unchanged when eject is true.
        assertEquals(0, TransferSettings.read(parent).inputs(), "a false extract flag clears the input faces");
        assertEquals(0b110, TransferSettings.legacyEjectFaces(parent));
    }

    @Test
    void dismantlingPacksTheStockIntoTheItemAndBreakingDropsIt() {
        var world = new DeviceWorld();
        var be = world.placeInterface(BlockPos.ZERO);
        // 100 iron in storage slot 0 is the stock that must survive dismantling.
        be.getStorage().setStack(0, new GenericStack(IRON, 100));
        world.player.setShiftKeyDown(true);
        // A sneaking use with the wrench dismantles the block; shift is released after so later
        // uses act normally.
        world.use(BlockPos.ZERO, Direction.NORTH, AEItems.CERTUS_QUARTZ_WRENCH.stack());
        world.player.setShiftKeyDown(false);
        assertNull(world.level.getBlockEntity(BlockPos.ZERO));
        var dropped = world.level.getEntitiesOfClass(ItemEntity.class, new AABB(-3, -3, -3, 3, 3, 3));
        // One item entity within 3 blocks of the origin means only the interface item dropped; the
        // iron did not drop as separate items.
        assertEquals(1, dropped.size(), "the stock travels inside the item, not beside it");
        // Placing the dropped stack elsewhere restores the 100 iron into slot 0, so the stock
        // travels in the item's data.
        var placed = world.placeInterfaceFrom(new BlockPos(2, 0, 2), dropped.getFirst().getItem());
        assertEquals(100, placed.getStorage().getAmount(0));

        // Breaking with drops on releases the stock as item entities, unlike dismantling.
        world.level.destroyBlock(new BlockPos(2, 0, 2), true);
        // Counts are summed over all iron entities, since 100 ingots exceed a single 64 stack and
        // may drop as several entities.
        long iron = world.level.getEntitiesOfClass(ItemEntity.class, new AABB(0, -3, 0, 5, 3, 5)).stream()
                .map(ItemEntity::getItem).filter(stack -> stack.is(Items.IRON_INGOT)).mapToInt(ItemStack::getCount).sum();
        assertEquals(100, iron);
    }
}
