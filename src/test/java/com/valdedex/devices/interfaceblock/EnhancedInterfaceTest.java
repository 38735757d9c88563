/*
 * Checks the enhanced interface block entity in a `DeviceWorld`, with effects observed through its
 * config, storage, network storage and neighbouring crates. The tests cover stocking from and back
 * to the ME network, crafting a shortfall with a crafting card, the capabilities it exposes on its
 * faces, and moving items through faces it pulls from or ejects to. Changes only take effect after
 * `world.tick`, so each test sets config first and ticks before asserting. Crafting is exercised
 * against a fake `ICraftingService` installed on the block's own grid.
 */
package com.valdedex.devices.interfaceblock;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.networking.crafting.ICraftingLink;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.me.Grid;

import com.valdedex.devices.DeviceWorld;
import com.valdedex.devices.TransferSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

/** D4 stocking, D5 capabilities (items and fluids) and D6 face automation of the enhanced interface. */
class EnhancedInterfaceTest {
    private static final AEItemKey IRON = AEItemKey.of(Items.IRON_INGOT);
    private static final AEItemKey GOLD = AEItemKey.of(Items.GOLD_INGOT);

    /**
     * The cast to `Grid` is needed for `setService` and for the `DeviceWorld` storage helpers,
     * which take the concrete grid.
     */
    private static Grid grid(EnhancedInterfaceBlockEntity be) {
        return (Grid) be.getMainNode().getGrid();
    }

    @Test
    void stocksTheConfiguredAmountFromTheNetworkAndPushesSurplusBack() {
        var world = new DeviceWorld();
        var be = world.placeInterface(BlockPos.ZERO);
        DeviceWorld.network(grid(be)).insert(IRON, 5000, Actionable.MODULATE, IActionSource.empty());
        be.getConfig().setStack(0, new GenericStack(IRON, 1000));
        // With 5000 on the network and 1000 configured, stocking pulls exactly 1000, leaving 4000.
        world.tick(5);
        assertEquals(1000, be.getStorage().getAmount(0));
        assertEquals(4000, DeviceWorld.stored(grid(be), IRON));
        // Lowering the target to 200 pushes the surplus 800 back, taking the network from 4000 to
        // 4800.
        be.getConfig().setStack(0, new GenericStack(IRON, 200));
        world.tick(5);
        assertEquals(200, be.getStorage().getAmount(0));
        assertEquals(4800, DeviceWorld.stored(grid(be), IRON));
    }

    @Test
    void craftsTheShortfallWithACraftingCardAndSavesTheJob() {
        var world = new DeviceWorld();
        var be = world.placeInterface(BlockPos.ZERO);
        List<Object> requests = new ArrayList<>();
        var link = DeviceWorld.fake(ICraftingLink.class, (name, args) -> null);
        // The fake service records argument index 3 of `beginCraftingCalculation` and answers at
        // once with an empty plan, and its submit result reports success and hands back `link`, so
        // the interface believes the job was placed.
        grid(be).setService(ICraftingService.class, DeviceWorld.fake(ICraftingService.class, (name, args) -> switch (name) {
            case "beginCraftingCalculation" -> {
                requests.add(args[3]);
                yield CompletableFuture.completedFuture(DeviceWorld.fake(ICraftingPlan.class, (n, a) -> null));
            }
            case "submitJob" -> DeviceWorld.fake(ICraftingSubmitResult.class,
                    (n, a) -> n.equals("link") ? link : n.equals("successful") ? (Object) true : null);
            default -> null;
        }));
        // Only 4 gold exist against a target of 10, so stocking takes the 4 and the crafting card
        // has to cover the remaining 6.
        DeviceWorld.network(grid(be)).insert(GOLD, 4, Actionable.MODULATE, IActionSource.empty());
        be.getUpgrades().insertItem(0, AEItems.CRAFTING_CARD.stack(), false);
        be.getConfig().setStack(0, new GenericStack(GOLD, 10));
        world.tick(30);
        assertEquals(4, be.getStorage().getAmount(0));
        // The requested amount is 10 - 4 = 6, recorded as a `Long`.
        assertEquals(List.of(6L), requests, "only the missing part is calculated");
        assertTrue(be.getInterfaceLogic().getRequestedJobs().contains(link));
        var saved = new CompoundTag();
        // `null` is passed for the registry lookup, so the saved job entry under slot key "0" must
        // be written without it.
        be.saveAdditional(saved, null);
        assertTrue(saved.getCompound("stockingJobs").contains("0"));
        // Of the 50 offered for the link, only 6 are accepted, which is exactly what the slot
        // needs to reach 10.
        assertEquals(6, be.getInterfaceLogic().insertCraftedItems(link, GOLD, 50, Actionable.MODULATE));
        assertEquals(10, be.getStorage().getAmount(0));
    }

    @Test
    void capabilitiesExposeTheGridHostItemsGenericSlotsAndStorage() {
        var world = new DeviceWorld();
        var pos = BlockPos.ZERO;
        var be = world.placeInterface(pos);
        // Each capability is queried on a different face to show that the face does not change the
        // answer.
        assertSame(be, AECapabilities.IN_WORLD_GRID_NODE_HOST.getCapability(world.level, pos, null, null, Direction.NORTH));
        assertSame(be.getStorage(), AECapabilities.GENERIC_INTERNAL_INV.getCapability(world.level, pos, null, null, Direction.UP));
        var me = AECapabilities.ME_STORAGE.getCapability(world.level, pos, null, null, Direction.UP);
        assertSame(DeviceWorld.network(grid(be)), me, "with nothing configured the whole network is exposed");
        var items = Capabilities.ItemHandler.BLOCK.getCapability(world.level, pos, null, null, Direction.EAST);
        // Slot 3 takes all 100 ingots at once, so the item handler's slots are not capped at a
        // vanilla stack size.
        assertTrue(items.insertItem(3, new ItemStack(Items.IRON_INGOT, 100), false).isEmpty());
        assertEquals(64, items.extractItem(3, 100, true).getCount(), "extraction is one stack at a time");
        // The capability is fetched again after the insert because the ME storage it returns
        // changes once the interface holds stock.
        me = AECapabilities.ME_STORAGE.getCapability(world.level, pos, null, null, Direction.UP);
        // Only the 100 held ingots can be taken out of the 500 asked for, since the stock is now
        // what the interface exposes.
        assertEquals(100, me.extract(IRON, 500, Actionable.SIMULATE, IActionSource.empty()), "stock makes the interface its own storage");
    }

    @Test
    void waterGoesInAndComesBackOutThroughTheFluidCapability() {
        var world = new DeviceWorld();
        var be = world.placeInterface(BlockPos.ZERO);
        var water = AEFluidKey.of(Fluids.WATER);
        // Configuring water in slot 0 is what lets the fluid handler accept water at all.
        be.getConfig().setStack(0, new GenericStack(water, 1000));
        var fluids = Capabilities.FluidHandler.BLOCK.getCapability(world.level, BlockPos.ZERO, null, null, Direction.UP);
        // The 500 filled stays below the configured 1000, so all of it is accepted.
        assertEquals(500, fluids.fill(new FluidStack(Fluids.WATER, 500), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(500, be.getStorage().getAmount(0));
        // Asking for 800 yields only the 500 held, and the slot is then empty.
        var drained = fluids.drain(800, IFluidHandler.FluidAction.EXECUTE);
        assertEquals(Fluids.WATER, drained.getFluid());
        assertEquals(500, drained.getAmount());
        assertEquals(0, be.getStorage().getAmount(0));
    }

    @Test
    void inputFacesPullFromNeighboursAndSlotsEjectThroughTheirFaces() {
        var world = new DeviceWorld();
        var be = world.placeInterface(BlockPos.ZERO);
        var orientation = be.getOrientation();
        int east = -1, west = -1;
        // The face settings are indexed by the block's local directions, so the loop searches for
        // the local direction whose rotation points at world east or world west and keeps its
        // ordinal.
        for (var local : Direction.values()) {
            if (orientation.rotate(local) == Direction.EAST) east = local.ordinal();
            if (orientation.rotate(local) == Direction.WEST) west = local.ordinal();
        }
        var source = world.placeCrate(new BlockPos(1, 0, 0));
        source.items.setStackInSlot(0, new ItemStack(Items.IRON_INGOT, 20));
        var target = world.placeCrate(new BlockPos(-1, 0, 0));
        // Sets the value 1 on the local face that points at the east crate, which the following
        // ticks show is enough to empty that crate into the network.
        be.setTransferSettings(be.transferSettings().with(new TransferSettings.Edit(TransferSettings.Field.FACE, 1, east),
                TransferSettings.Kind.INTERFACE));
        world.tick(3);
        assertTrue(source.items.getStackInSlot(0).isEmpty());
        assertEquals(20, DeviceWorld.stored(grid(be), IRON));
        be.getConfig().setStack(0, new GenericStack(IRON, 8));
        // `1 << west` gives slot 0 the single output face pointing at the west crate.
        be.getInterfaceLogic().automation.setOutputFaces(0, 1 << west);
        world.tick(10);
        assertEquals(IRON, AEItemKey.of(target.items.getStackInSlot(0)));
        // The 20 ingots pulled in must all still exist, split between the west crate, the
        // interface's stock and the network, which shows items are moved and neither duplicated
        // nor lost.
        assertEquals(20, target.items.getStackInSlot(0).getCount() + be.getStorage().getAmount(0)
                + DeviceWorld.stored(grid(be), IRON));
    }
}
