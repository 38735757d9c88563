/*
 * Tests the enhanced import bus pulling items and fluid from the crate into the network, the
 * inverter filter and per-move amount cap, the transfer buffer that holds extracted stacks the
 * network has not yet taken, and how the bus's probe and work intervals become its tick rate.
 * setUp places an interface at the origin, a filled crate at (2,0,0) and the bus on the crate's
 * west face. Several tests drive BusTransferBuffer directly and then let the bus or network finish
 * the work.
 */
package com.valdedex.devices.bus;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.me.service.TickManagerService;

import com.valdedex.devices.DeviceWorld;
import com.valdedex.devices.TransferSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.Test;

/** D1 pulling into the network and D3 pacing through the tick-tracker mixin. */
class EnhancedImportBusTest {
    private static final AEItemKey IRON = AEItemKey.of(Items.IRON_INGOT);
    private static final AEFluidKey WATER = AEFluidKey.of(Fluids.WATER);

    /** A crate (100 iron, 3000 mB water) east of an import bus whose cable touches an interface. */
    private static EnhancedImportBusPart setUp(DeviceWorld world) {
        world.placeInterface(BlockPos.ZERO);
        var crate = world.placeCrate(new BlockPos(2, 0, 0));
        // 100 iron split as 64 in slot 0 and 36 in slot 1, so a full pull has to visit more than
        // one slot.
        crate.items.setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 64));
        crate.items.setStackInSlot(1, new ItemStack(Items.IRON_INGOT, 36));
        crate.tank.fill(new FluidStack(Fluids.WATER, 3000), net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
        return world.placeBus("enhanced_import_bus", new BlockPos(2, 0, 0), Direction.WEST);
    }

    @Test
    void pullsItemsAndFluidsOfTheNeighbourIntoTheNetwork() {
        var world = new DeviceWorld();
        EnhancedImportBusPart bus = setUp(world);
        world.tick(40);
        var grid = DeviceWorld.grid(bus);
        // 64 + 36 = 100 iron, and all 3000 mB of water, reached the network within 40 ticks.
        assertEquals(100, DeviceWorld.stored(grid, IRON));
        assertEquals(3000, DeviceWorld.stored(grid, WATER));
        var crate = world.crate(new BlockPos(2, 0, 0));
        assertTrue(crate.items.getStackInSlot(0).isEmpty() && crate.tank.getFluid().isEmpty());
    }

    @Test
    void filterWithInverterCardSkipsListedKeysAndTheSettingCapsEachMove() {
        var world = new DeviceWorld();
        EnhancedImportBusPart bus = setUp(world);
        // With the inverter card, the configured iron becomes an excluded key rather than the only
        // allowed one.
        bus.getConfig().setStack(0, new GenericStack(IRON, 1));
        bus.getUpgrades().insertItem(0, AEItems.INVERTER_CARD.stack(), false);
        // The amount field is set to 500 with face 0 under the import kind, capping each move at
        // 500.
        bus.setTransferSettings(bus.transferSettings().with(new TransferSettings.Edit(TransferSettings.Field.AMOUNT, 500, 0), TransferSettings.Kind.IMPORT));
        // The first probe runs 20 ticks after placement and moves one capped unit.
        world.tick(20);
        var grid = DeviceWorld.grid(bus);
        assertEquals(0, DeviceWorld.stored(grid, IRON));
        // 500 of the 3000 mB of water moved in one capped step, and no iron moved.
        assertEquals(500, DeviceWorld.stored(grid, WATER));
    }

    @Test
    void refusedAmountsStayBufferedAndAreFlushedFirstOnTheNextTick() {
        var world = new DeviceWorld();
        EnhancedImportBusPart bus = setUp(world);
        var grid = DeviceWorld.grid(bus);
        // A network that accepts the simulation but refuses the real insert leaves the stack buffered.
        var refusing = new boolean[] {true};
        // A buffer used by hand, separate from the bus's own transfers.
        var buffer = new BusTransferBuffer(bus);
        // The supplier reports how much was really extracted, here 10, and the function builds the
        // buffered stack from that amount.
        buffer.extract(IRON, 10, () -> 10L, taken -> new GenericStack(IRON, taken));
        // The deliver function accepts 0, so nothing is delivered and the 10 iron stays buffered.
        assertEquals(0, buffer.deliver(10, amount -> refusing[0] ? 0 : amount));
        assertTrue(buffer.hasStack());
        refusing[0] = false;
        // With refusal off, the flush with no limit puts all 10 into the network and reports
        // success.
        assertTrue(buffer.flushToNetwork(DeviceWorld.network(grid), IActionSource.empty(), Long.MAX_VALUE));
        assertFalse(buffer.hasStack());
        assertEquals(10, DeviceWorld.stored(grid, IRON));
        // A buffered stack is saved with the part and flushed before any new pull.
        var tag = new net.minecraft.nbt.CompoundTag();
        // 7 more iron are buffered and saved; loading that tag into the bus hands the stack to the
        // bus's own buffer.
        buffer.extract(IRON, 7, () -> 7L, taken -> new GenericStack(IRON, taken));
        buffer.write(tag, null);
        bus.readFromNBT(tag, null);
        world.tick(20);
        // 10 from the manual flush plus the 7 flushed by the bus give 17.
        assertEquals(17, DeviceWorld.stored(grid, IRON));
        // Crate slot 0 still holds 64, so no new iron was pulled from it during those 20 ticks.
        assertEquals(64, world.crate(new BlockPos(2, 0, 0)).items.getStackInSlot(0).getCount());
    }

    @Test
    void aFailedExtractionStaysUnconfirmedThroughSaveAndLoadAndNeverMoves() {
        var world = new DeviceWorld();
        EnhancedImportBusPart bus = setUp(world);
        var buffer = new BusTransferBuffer(bus);
        // When the extraction supplier throws, extract returns null instead of passing the
        // exception on.
        assertNull(buffer.extract(IRON, 12, () -> { throw new IllegalStateException("neighbour broke"); },
                taken -> new GenericStack(IRON, 12)));
        var tag = new net.minecraft.nbt.CompoundTag();
        buffer.write(tag, null);
        var loaded = new BusTransferBuffer(bus);
        // After a save and load, the failed stack is still present but reports 0 available, and
        // flushing it returns false, so nothing reaches the network.
        loaded.read(tag, null);
        assertTrue(loaded.hasStack());
        assertEquals(0, loaded.available());
        assertFalse(loaded.flushToNetwork(DeviceWorld.network(DeviceWorld.grid(bus)), IActionSource.empty(), Long.MAX_VALUE));
    }

    @Test
    void probeAndWorkIntervalsBecomeTheTickRate() {
        var world = new DeviceWorld();
        EnhancedImportBusPart bus = setUp(world);
        // Input probe 7 and input work 3; the other fields keep their defaults and there is no
        // transfer limit.
        var settings = new TransferSettings(7, 3, 20, 1, 0, Long.MAX_VALUE);
        bus.setTransferSettings(settings);
        var node = bus.getMainNode().getNode();
        // The tick manager's tracker for the bus's node reports the rate the bus asked for.
        var tracker = ((TickManagerService) node.getGrid().getTickManager()).getTracker(node);
        // After one tick the crate still has items to move, so the rate is the work interval of 3.
        world.tick(1);
        assertEquals(3, tracker.getCurrentRate(), "moving stacks uses the work interval");
        // After 30 more ticks the crate is empty, the bus is idle with no active transfers, and
        // the rate falls back to the probe interval of 7.
        world.tick(30);
        assertEquals(7, tracker.getCurrentRate(), "an idle bus uses the probe interval");
        assertEquals(0, bus.activeTransfers());
    }
}
