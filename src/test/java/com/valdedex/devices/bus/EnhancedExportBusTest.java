/*
 * Tests the enhanced export bus moving network items into the crate it faces. setUp places an
 * interface at the origin, a crate at (2,0,0) and the bus on the crate's west face in a host at
 * (1,0,0), then marks one key in config slot 0. The tests cover filling the crate to capacity,
 * stored power capping the amount moved, the fuzzy card matching damaged items, and the crafting
 * card asking a faked crafting service for the shortfall and pacing crafted deliveries.
 */
package com.valdedex.devices.bus;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.config.Settings;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;
import appeng.me.service.EnergyService;

import com.valdedex.devices.DeviceWorld;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** D2: the export bus pushes configured keys from the network into the block it faces. */
class EnhancedExportBusTest {
    private static final AEItemKey IRON = AEItemKey.of(Items.IRON_INGOT);
    private static final AEItemKey GOLD = AEItemKey.of(Items.GOLD_INGOT);
    private static final BlockPos CRATE = new BlockPos(2, 0, 0);

    private static EnhancedExportBusPart setUp(DeviceWorld world, AEKey configured) {
        // The interface sits next to the bus's host at (1,0,0), so the bus joins a grid with
        // storage to export from.
        world.placeInterface(BlockPos.ZERO);
        world.placeCrate(CRATE);
        EnhancedExportBusPart bus = world.placeBus("enhanced_export_bus", CRATE, Direction.WEST);
        // The amount of 1 only marks the key as configured; it does not limit how much is
        // exported.
        bus.getConfig().setStack(0, new GenericStack(configured, 1));
        return bus;
    }

    @Test
    void exportsTheConfiguredKeyUntilTheTargetIsFull() {
        var world = new DeviceWorld();
        var bus = setUp(world, IRON);
        var grid = DeviceWorld.grid(bus);
        // 5000 iron is more than the crate can hold, so the crate's capacity is what stops the
        // export.
        DeviceWorld.network(grid).insert(IRON, 5000, Actionable.MODULATE, IActionSource.empty());
        world.tick(40);
        int inCrate = 0;
        for (int slot = 0; slot < 9; slot++) inCrate += world.crate(CRATE).items.getStackInSlot(slot).getCount();
        // Nine slots of 64 give 576, leaving 5000 - 576 = 4424 in the network.
        assertEquals(9 * 64, inCrate);
        assertEquals(5000 - 9 * 64, DeviceWorld.stored(grid, IRON));
    }

    @Test
    void powerLimitsTheAmountAndTheFuzzyCardMatchesDamagedVariants() {
        var world = new DeviceWorld();
        var worn = new ItemStack(Items.FLINT_AND_STEEL);
        // Damage 30 makes the stored key differ from the undamaged flint and steel configured on
        // the bus, so it matches only through fuzzy matching.
        worn.setDamageValue(30);
        var bus = setUp(world, AEItemKey.of(Items.FLINT_AND_STEEL));
        var grid = DeviceWorld.grid(bus);
        DeviceWorld.network(grid).insert(AEItemKey.of(worn), 3, Actionable.MODULATE, IActionSource.empty());
        world.tick(25);
        assertEquals(3, DeviceWorld.stored(grid, AEItemKey.of(worn)), "without a fuzzy card only the exact key leaves");
        // The fuzzy card goes into upgrade slot 0, and IGNORE_ALL makes any damage value match.
        bus.getUpgrades().insertItem(0, AEItems.FUZZY_CARD.stack(), false);
        bus.getConfigManager().putSetting(Settings.FUZZY_MODE, FuzzyMode.IGNORE_ALL);
        ((EnergyService) grid.getEnergyService()).setStoredPower(1.5);
        world.tick(25);
        // 1.5 AE pays for one item and rounds the half up to a second; then the network is unpowered.
        assertEquals(1, DeviceWorld.stored(grid, AEItemKey.of(worn)));
    }

    @Test
    void craftingCardRequestsTheShortfallAndDeliversCraftedResultsAtTheWorkCadence() {
        var world = new DeviceWorld();
        var bus = setUp(world, GOLD);
        var grid = DeviceWorld.grid(bus);
        List<Object> requests = new ArrayList<>();
        // The link answers null to every call; the test only compares it by identity.
        var link = DeviceWorld.fake(ICraftingLink.class, (name, args) -> null);
        ((Grid) grid).setService(ICraftingService.class, DeviceWorld.fake(ICraftingService.class, (name, args) -> switch (name) {
            case "beginCraftingCalculation" -> {
                requests.add(args[3]);
                yield java.util.concurrent.CompletableFuture.completedFuture(
                        DeviceWorld.fake(appeng.api.networking.crafting.ICraftingPlan.class, (n, a) -> null));
            }
            // submitJob reports success and hands back the fixed link, so the bus records that
            // link as a requested job.
            case "submitJob" -> DeviceWorld.fake(appeng.api.networking.crafting.ICraftingSubmitResult.class,
                    (n, a) -> n.equals("link") ? link : n.equals("successful") ? (Object) true : null);
            default -> null;
        }));
        // With the crafting card and no gold in the network, the bus asks for crafting instead of
        // exporting.
        bus.getUpgrades().insertItem(0, AEItems.CRAFTING_CARD.stack(), false);
        // The first probe begins the calculation, the next one submits it.
        world.tick(45);
        // Exactly one request for 1 unit was made during the 45 ticks.
        assertEquals(List.of(1L), requests, "one operation's worth of what the crate accepts is requested");
        assertTrue(bus.getRequestedJobs().contains(link));
        // The first delivery of 10 crafted gold goes straight into the crate and reports the full
        // 10 accepted.
        assertEquals(10, bus.insertCraftedItems(link, GOLD, 10, Actionable.MODULATE));
        assertEquals(0, bus.insertCraftedItems(link, GOLD, 10, Actionable.MODULATE), "a second delivery waits a work interval");
        // One tick later the work interval of 1 has passed and a second delivery of 10 is
        // accepted, so crate slot 0 holds 20.
        world.tick(1);
        assertEquals(10, bus.insertCraftedItems(link, GOLD, 10, Actionable.MODULATE));
        assertEquals(20, world.crate(CRATE).items.getStackInSlot(0).getCount());
    }
}
