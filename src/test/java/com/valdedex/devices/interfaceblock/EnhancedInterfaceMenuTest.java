/*
 * Drives the enhanced interface's menus the way a client would, through client actions and slot
 * clicks on a menu opened by using the block, and reads the results off the block entity and a
 * client copy of the menu. `open` is the shared entry point, and each test builds its own
 * `DeviceWorld`, so no state carries from one test to the next. Edits and amounts go in as JSON
 * strings, and sync is checked only after `broadcastChanges`.
 */
package com.valdedex.devices.interfaceblock;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.menu.SlotSemantics;
import appeng.menu.implementations.MenuTypeBuilder;

import com.valdedex.devices.DeviceWorld;
import com.valdedex.devices.TransferSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** D7 transfer edits and their sync, D9 the stock-amount sub-menu and D10 oversized storage slots. */
class EnhancedInterfaceMenuTest {
    private static final AEItemKey IRON = AEItemKey.of(Items.IRON_INGOT);

    /**
     * Using the block with an empty hand has to leave the player's open container as an
     * `EnhancedInterfaceMenu`, and the cast comes from `assertInstanceOf`, which fails the test
     * otherwise.
     */
    private static EnhancedInterfaceMenu open(DeviceWorld world, EnhancedInterfaceBlockEntity be) {
        world.use(be.getBlockPos(), Direction.NORTH, ItemStack.EMPTY);
        return assertInstanceOf(EnhancedInterfaceMenu.class, world.player.containerMenu);
    }

    @Test
    void editTransferFromTheClientIsRecomputedOnTheServerAndSynced() {
        var world = new DeviceWorld();
        var be = world.placeInterface(BlockPos.ZERO);
        var menu = open(world, be);
        // The client copy is taken before any edit, so the values compared at the end can only
        // have reached it through `broadcastChanges`.
        var client = MenuTypeBuilder.createClientCopy(menu, new ServerPlayer(world.level, "Copy"));
        menu.receiveClientAction("editTransfer", "{\"field\":\"OUTPUT_WORK\",\"value\":4,\"face\":0}");
        menu.receiveClientAction("editTransfer", "{\"field\":\"AMOUNT\",\"value\":9,\"face\":0}");
        menu.receiveClientAction("editTransfer", "{\"field\":\"FACE\",\"value\":1,\"face\":2}");
        // Of the three edits, the `AMOUNT` value of 9 leaves the last component at
        // `Long.MAX_VALUE`, while the other fields come out as the server computes them rather
        // than as the client sent them.
        assertEquals(new TransferSettings(20, 1, 20, 4, 4, Long.MAX_VALUE), be.transferSettings(),
                "the interface has no amount limit");
        be.getConfig().setStack(0, new GenericStack(IRON, 1));
        // `0b11` sets bits 0 and 1 for slot 0, which reaches the client as the integer 3.
        be.getInterfaceLogic().automation.setOutputFaces(0, 0b11);
        menu.broadcastChanges();
        assertEquals(be.transferSettings(), client.transferValues);
        assertNotSame(be.transferSettings(), client.transferValues, "the settings travel through a buffer");
        assertEquals(3, client.outputFaces);
    }

    @Test
    void stockAmountSubMenuWritesLongAmountsAndEjectFaces() {
        var world = new DeviceWorld();
        var be = world.placeInterface(BlockPos.ZERO);
        be.getConfig().setStack(0, new GenericStack(IRON, 1000));
        open(world, be).openSetAmountMenu(0);
        var stock = assertInstanceOf(EnhancedInterfaceStockMenu.class, world.player.containerMenu);
        assertEquals(1000, stock.getInitialAmount());
        stock.receiveClientAction("setEjectFace", "{\"face\":2,\"enabled\":true}");
        // Enabling face 2 sets bit `1 << 2`, so slot 0's face mask reads 4.
        assertEquals(4, be.getInterfaceLogic().automation.outputFaces(0));
        // A negative amount leaves the stock menu open, which is how the test tells that nothing
        // was confirmed.
        stock.receiveClientAction("setStockAmount", "\"-5\"");
        assertSame(stock, world.player.containerMenu, "an amount out of range is ignored");
        // 5,000,000,000 is above `Integer.MAX_VALUE`, so it only survives if the amount is carried
        // as a long all the way to the config.
        stock.receiveClientAction("setStockAmount", "\"5000000000\"");
        assertEquals(5_000_000_000L, be.getConfig().getAmount(0));
        assertInstanceOf(EnhancedInterfaceMenu.class, world.player.containerMenu, "confirming returns to the interface");
    }

    @Test
    void oversizedStorageSlotsPickUpThrowAndShiftClickOneStack() {
        var world = new DeviceWorld();
        var be = world.placeInterface(BlockPos.ZERO);
        var menu = open(world, be);
        be.getStorage().setStack(0, new GenericStack(IRON, 1000));
        int slot = menu.getSlots(SlotSemantics.STORAGE).getFirst().index;
        // A left click takes at most one stack of 64 out of the 1000 stored, leaving 936.
        menu.clicked(slot, 0, ClickType.PICKUP, world.player);
        assertEquals(64, menu.getCarried().getCount());
        // A right click with 64 carried puts one back, giving 63 carried and 936 + 1 = 937 stored.
        menu.clicked(slot, 1, ClickType.PICKUP, world.player);
        assertEquals(63, menu.getCarried().getCount());
        assertEquals(937, be.getStorage().getAmount(0));
        // Clearing the cursor discards the 63 rather than returning them, so the storage count
        // stays 937.
        menu.setCarried(ItemStack.EMPTY);
        // The throw drops a single ingot entity and takes storage from 937 to 936, which is where
        // the 936 below comes from.
        menu.clicked(slot, 0, ClickType.THROW, world.player);
        assertEquals(1, world.level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(-9, -9, -9, 9, 9, 9)).size());
        // Shift-click moves one stack of 64 into the player, leaving 936 - 64 = 872.
        menu.clicked(slot, 0, ClickType.QUICK_MOVE, world.player);
        assertEquals(936 - 64, be.getStorage().getAmount(0));
        int carriedAway = 0;
        // Slots 0 to 35 of the player's inventory are summed so the test does not depend on which
        // slot the stack landed in.
        for (int i = 0; i < 36; i++) carriedAway += world.player.getInventory().getItem(i).getCount();
        assertEquals(64, carriedAway);
    }
}
