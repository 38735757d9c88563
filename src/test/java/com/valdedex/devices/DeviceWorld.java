/*
 * Builds a small server world for the device tests: a 9 by 9 stone floor at y = -1, a player, and
 * a crate block whose entity offers nine item slots and a tank to neighbours. The static
 * initializer starts the host through Launcher.start and then registers the crate's item and fluid
 * capabilities, so any first use of the class prepares the game before a world exists. Placement
 * helpers go through the player's use path, as a click would, and then read back the block entity.
 * The static helpers reach a part's grid and its storage, and build reflective proxies for
 * services a test drives.
 */
package com.valdedex.devices;

import appeng.api.networking.IGrid;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.parts.AEBasePart;

import com.valdedex.devices.interfaceblock.EnhancedInterfaceBlockEntity;

import host.Launcher;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A small loaded world for the device tests: a floor, a player and helpers to place, use and tick. */
public final class DeviceWorld {
    /** A neighbour block with nine item slots and a 10000 mB tank, as a chest and a tank would offer. */
    public static final class Crate extends BlockEntity {
        /**
         * Nine ItemStackHandler slots with the default 64-item limit cap a full crate at 9 * 64 =
         * 576 items, the figure the export test expects.
         */
        public final ItemStackHandler items = new ItemStackHandler(9);
        /**
         * Capacity in millibuckets; the import test fills 3000 of it.
         */
        public final FluidTank tank = new FluidTank(10000);

        /**
         * Package-private; the crate's block-entity type builds instances through Crate::new.
         */
        Crate(BlockPos pos, BlockState state) {
            super(CRATE_TYPE, pos, state);
        }
    }

    static final class CrateBlock extends Block implements EntityBlock {
        CrateBlock() {
            super(Properties.of());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            // Each crate block gets its own Crate, which carries the handlers the capabilities
            // expose.
            return new Crate(pos, state);
        }
    }

    /**
     * Must be declared before CRATE_TYPE: static fields run in text order and Set.of(CRATE) would
     * throw a NullPointerException on a null block.
     */
    static final CrateBlock CRATE = new CrateBlock();
    static final BlockEntityType<Crate> CRATE_TYPE = new BlockEntityType<>(Crate::new, Set.of(CRATE));

    static {
        // The host must be running before capabilities can be registered against the crate type.
        Launcher.start();
        var event = new RegisterCapabilitiesEvent();
        // The side argument is ignored, so every face of the crate exposes the same nine slots;
        // the fluid line below does the same with the tank.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, CRATE_TYPE, (crate, side) -> crate.items);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, CRATE_TYPE, (crate, side) -> crate.tank);
    }

    /**
     * Each DeviceWorld owns a separate level, so two instances in one test act as two independent
     * worlds, as the save tests need.
     */
    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(level, "Alex");

    public DeviceWorld() {
        // The player stands at (0.5, 0, 6.5), past the south edge of the floor built below.
        player.setPos(0.5, 0, 6.5);
        // Places 81 stone blocks from -4 to 4 on x and z at y = -1, so anything placed at y = 0
        // rests on stone. UPDATE_CLIENTS alone skips neighbour updates while the floor is built.
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++) level.setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    public static Item item(String id) {
        // Every lookup is in the "valdedex" namespace, so ids such as "enhanced_interface" name
        // this mod's items.
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("valdedex", id));
    }

    public void use(BlockPos pos, Direction face, ItemStack held) {
        // The stack is put in the main hand first, so the use call sees the same item the player
        // holds.
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit lands at the centre of pos on the given face; an empty stack makes this a plain
        // click on the block.
        player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** Places the enhanced interface on the floor, clicked from above. */
    public EnhancedInterfaceBlockEntity placeInterface(BlockPos pos) {
        return placeInterfaceFrom(pos, new ItemStack(item("enhanced_interface")));
    }

    public EnhancedInterfaceBlockEntity placeInterfaceFrom(BlockPos pos, ItemStack stack) {
        // Clicking the top face of the block below places the interface at pos itself. If nothing
        // is placed, getBlockEntity gives null and the cast passes that on.
        use(pos.below(), Direction.UP, stack);
        return (EnhancedInterfaceBlockEntity) level.getBlockEntity(pos);
    }

    public Crate placeCrate(BlockPos pos) {
        // UPDATE_ALL, unlike the floor, notifies neighbours, so devices placed next to the crate
        // see it.
        level.setBlock(pos, CRATE.defaultBlockState(), Block.UPDATE_ALL);
        return (Crate) level.getBlockEntity(pos);
    }

    /** Uses a bus item on a face of the target block, as a player does; the bus ends up facing that block. */
    @SuppressWarnings("unchecked")
    public <P extends AEBasePart> P placeBus(String id, BlockPos target, Direction face) {
        use(target, face, new ItemStack(item(id)));
        // The cable bus ends up in the block beside target on the clicked face, and the part sits
        // on the side facing back. Example: target (2,0,0) with WEST gives a host at (1,0,0) and a
        // part on its EAST side. The unchecked cast to P fails only where the caller uses the
        // result as the wrong part type.
        return (P) ((CableBusBlockEntity) level.getBlockEntity(target.relative(face))).getPart(face.getOpposite());
    }

    public Crate crate(BlockPos pos) {
        return (Crate) level.getBlockEntity(pos);
    }

    public void tick(int ticks) {
        // Advances the level one tick per step; zero or a negative count does nothing.
        for (int i = 0; i < ticks; i++) level.tick();
    }

    public static IGrid grid(AEBasePart part) {
        return part.getMainNode().getGrid();
    }

    public static MEStorage network(IGrid grid) {
        // Returns the live network inventory; inserts through it go into the grid's storage.
        return grid.getStorageService().getInventory();
    }

    /** A stand-in for a service the test drives: answer maps a method name and arguments to a result. */
    public static <T> T fake(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
        // The proxy implements only the given interface, and each call is passed to answer as a
        // method name plus its arguments. For methods with no parameters, reflection passes args
        // as null.
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // equals and hashCode use identity, so a proxy works as a key in sets and lists, such
            // as the contains check on requested crafting links.
            if (method.getName().equals("equals")) return proxy == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            var result = answer.apply(method.getName(), args);
            // A null answer for a primitive return type would fail when unboxed, so such calls
            // return false for boolean, 0L for long and an Integer 0 for the rest.
            if (result != null || !method.getReturnType().isPrimitive()) return result;
            return method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == long.class ? (Object) 0L : (Object) 0;
        }));
    }

    public static long stored(IGrid grid, AEKey key) {
        // Reads the storage service's cached inventory rather than the live one that network()
        // returns.
        return grid.getStorageService().getCachedInventory().get(key);
    }
}
