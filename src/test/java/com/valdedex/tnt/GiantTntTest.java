/*
 * Drives the giant TNT through the game's own code paths in a small test world: placing its item,
 * using the core or its parts, the size menu, arming by flint or redstone, the fuse, the
 * multi-pass blast, and saving and loading its block entity. Listeners registered once in start
 * read three static flags: spared, cancelStart and protectCore. A test sets a flag inside try and
 * resets it in finally, so later tests get default behaviour. Each scenario builds its own world
 * with world(). The helpers place the core at the origin by using the item on the floor below it,
 * and open its menu by using the core with an empty hand.
 */
package com.valdedex.tnt;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import host.Launcher;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Giant TNT driven as the game drives it: registered from the start, placed, used and ticked in a small world. */
class GiantTntTest {
    /**
     * The core sits at the origin, and its part cells fill x and z from -1 to 1 and y from 0 to 1
     * around it, on the floor at y -1.
     */
    private static final BlockPos CENTER = BlockPos.ZERO;
    /** Set by a test to keep one position out of the blast, as a protection mod listening to Detonate would. */
    private static BlockPos spared;
    /**
     * While true, the Start listener cancels every explosion start.
     */
    private static boolean cancelStart;
    /** Set by a test to forbid breaking the bomb's core, as a claim mod listening to BreakEvent would. */
    private static boolean protectCore;

    @BeforeAll
    static void start() {
        Launcher.start();
        // The listeners are added once for the whole class and read the flags when each event
        // fires, so a test only needs to flip a flag. While spared is null, remove looks for a
        // null entry, so no real position is kept.
        NeoForge.EVENT_BUS.addListener((ExplosionEvent.Detonate e) -> e.getAffectedBlocks().remove(spared));
        NeoForge.EVENT_BUS.addListener((ExplosionEvent.Start e) -> {
            if (cancelStart) e.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent e) -> {
            // Only breaks of the core block are matched here, not of its parts.
            if (protectCore && e.getState().is(GiantTnt.BLOCK.get())) e.setCanceled(true);
        });
    }

    /** A level with a stone floor at y -1 and a player standing just south of the bomb's cells. */
    private static ServerPlayer world() {
        ServerLevel level = new ServerLevel();
        // A 41 by 41 stone floor at y -1, so the core placed at the origin rests on stone.
        fill(level, -20, -1, -20, 20, -1, 20, Blocks.STONE);
        ServerPlayer player = new ServerPlayer(level, "Alex");
        // At z 3.5 the player stands outside the footprint, whose z runs from -1 to 1; the
        // placement obstacle that puts another player inside the box shows an entity there would
        // block placement.
        player.setPos(0.5, 0, 3.5);
        return player;
    }

    private static void fill(ServerLevel level, int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        // betweenClosed reuses one mutable position, so each one is made immutable before it is
        // passed to setBlock.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1)))
            level.setBlock(pos.immutable(), block.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    private static void use(ServerPlayer player, BlockPos pos, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // The hit targets the top face of pos, so an item that places a block puts it in the cell
        // above pos.
        player.gameMode.useItemOn(player, player.serverLevel(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static GiantTntBlockEntity place(ServerPlayer player) {
        // Clicking the top of the floor cell below the origin puts the core at the origin.
        use(player, CENTER.below(), new ItemStack(GiantTnt.ITEM.get()));
        // Returns null when placement was refused, because then there is no block entity at the
        // origin.
        return (GiantTntBlockEntity) player.level().getBlockEntity(CENTER);
    }

    /** Opens the bomb's menu by using it with an empty hand and submits a size. */
    private static boolean configure(ServerPlayer player, int x, int y, int z) {
        use(player, CENTER, ItemStack.EMPTY);
        // packSize folds the three sizes into a single button id, so one click submits them all;
        // the result tells whether the size was accepted.
        return player.containerMenu.clickMenuButton(player, GiantTntMenu.packSize(x, y, z));
    }

    private static int fuse(GiantTntBlockEntity bomb) {
        return bomb.saveWithoutMetadata(RegistryAccess.EMPTY).getInt("Fuse");
    }

    private static void tick(ServerPlayer player, int ticks) {
        for (int i = 0; i < ticks; i++) player.serverLevel().tick();
    }

    private static long count(ServerLevel level, BlockPos a, BlockPos b, Block block) {
        long n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(a, b)) if (level.getBlockState(pos).is(block)) n++;
        return n;
    }

    private static boolean primed(ServerPlayer player) {
        BlockState state = player.level().getBlockState(CENTER);
        // Any other block counts as unprimed, and getValue is reached only when the state is the
        // core, which has the PRIMED property.
        return state.is(GiantTnt.BLOCK.get()) && state.getValue(GiantTntBlock.PRIMED);
    }

    @Test
    void itemSitsInAe2TabWithTwoGreyTooltipLines() {
        Item item = GiantTnt.ITEM.get();
        var lines = new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL);
        assertEquals("Giant TNT", lines.get(0).getString());
        assertEquals(3, lines.size());
        for (Component line : lines.subList(1, 3)) {
            assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GRAY), line.getStyle().getColor());
            // A line that still reads as a key beginning with gui. means no language entry
            // resolved it.
            assertFalse(line.getString().startsWith("gui."), "lang entry missing: " + line.getString());
        }
        assertTrue(Launcher.mainTab().getEntries().stream().anyMatch(s -> s.is(item)));
    }

    @Test
    void placingChecksAllCellsAndInstallsParts() {
        ServerPlayer player = world();
        ServerLevel level = player.serverLevel();
        // Short grass inside the footprint does not block placement: the loop below expects a part
        // at (1, 1, 1).
        level.setBlock(new BlockPos(1, 1, 1), Blocks.SHORT_GRASS.defaultBlockState(), Block.UPDATE_ALL);
        place(player);
        assertTrue(level.getBlockState(CENTER).is(GiantTnt.BLOCK.get()));
        assertTrue(player.getMainHandItem().isEmpty());
        // Every cell of the 3x2x3 box except the core, 17 cells in all, must hold a part that
        // resolves back to the core.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-1, 0, -1), new BlockPos(1, 1, 1))) {
            if (pos.equals(CENTER)) continue;
            BlockState state = level.getBlockState(pos);
            assertTrue(state.is(GiantTnt.PART.get()), "no part at " + pos);
            assertEquals(CENTER, GiantTntPartBlock.center(state, pos));
        }

        // Each obstacle alone refuses the placement, leaving the clicked cell empty and the item in hand.
        var obstacles = List.<Consumer<ServerPlayer>>of(
                p -> p.serverLevel().setBlock(new BlockPos(1, 1, -1), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL),
                p -> p.serverLevel().setBlock(new BlockPos(-1, 0, 1), Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL),
                p -> p.serverLevel().getWorldBorder().setSize(2),
                p -> new ServerPlayer(p.serverLevel(), "Steve").setPos(1.5, 0, 0.5),
                p -> p.setGameMode(GameType.ADVENTURE));
        // Each obstacle runs in a fresh world so it is the only cause present: stone in a top
        // corner cell, water in a floor-level cell, a size-2 border that leaves outer cells
        // outside it, another player inside the box, and adventure mode.
        for (var obstacle : obstacles) {
            ServerPlayer p = world();
            obstacle.accept(p);
            assertNull(place(p));
            assertTrue(p.level().getBlockState(CENTER).isAir());
            assertEquals(1, p.getMainHandItem().getCount());
        }
        // Clicking a block at y 318 would put the core at y 319 and its upper row of parts at y
        // 320; the placement is refused and y 319 stays air.
        ServerPlayer high = world();
        high.serverLevel().setBlock(new BlockPos(0, 318, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        use(high, new BlockPos(0, 318, 0), new ItemStack(GiantTnt.ITEM.get()));
        assertTrue(high.level().getBlockState(new BlockPos(0, 319, 0)).isAir());
    }

    @Test
    void partsActForTheCore() {
        ServerPlayer player = world();
        ServerLevel level = player.serverLevel();
        place(player);
        // Using a part with an empty hand opens the core's menu, which reports the core position
        // as its center.
        use(player, new BlockPos(1, 1, 1), ItemStack.EMPTY);
        assertEquals(CENTER, assertInstanceOf(GiantTntMenu.class, player.containerMenu).center());

        tick(player, 1);
        // A part removed directly, without being broken, is restored on the next tick.
        level.removeBlock(new BlockPos(-1, 1, 0), false);
        tick(player, 1);
        assertTrue(level.getBlockState(new BlockPos(-1, 1, 0)).is(GiantTnt.PART.get()));

        // While the core may not be broken, breaking a part does nothing.
        protectCore = true;
        try {
            player.gameMode.destroyBlock(new BlockPos(1, 1, -1));
        } finally {
            protectCore = false;
        }
        assertTrue(level.getBlockState(new BlockPos(1, 1, -1)).is(GiantTnt.PART.get()));
        // Without protection, breaking a single part removes all 17 parts and the core, and
        // exactly one bomb item drops.
        player.gameMode.destroyBlock(new BlockPos(1, 1, -1));
        assertEquals(0, count(level, new BlockPos(-1, 0, -1), new BlockPos(1, 1, 1), GiantTnt.PART.get()));
        assertTrue(level.getBlockState(CENTER).isAir());
        var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(CENTER).inflate(2));
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(GiantTnt.ITEM.get()));
    }

    @Test
    void menuConfiguresSizesAndTogglesPreview() {
        ServerPlayer player = world();
        GiantTntBlockEntity bomb = place(player);
        use(player, CENTER, ItemStack.EMPTY);
        GiantTntMenu menu = (GiantTntMenu) player.containerMenu;
        // Builds the client-side menu from the data the server sent on opening, as a client would,
        // to check what arrives: the center, a default z size of 16, and preview off.
        GiantTntMenu client = GiantTnt.MENU.get().create(menu.containerId, player.getInventory(), player.lastMenuData);
        assertEquals(CENTER, client.center());
        assertEquals(16, client.zSize());
        assertFalse(client.previewEnabled());

        // 16 and 80 are accepted in other tests while 15 on x and 81 on z are refused here, and a
        // refused size leaves the stored sizes as they were.
        assertTrue(menu.clickMenuButton(player, GiantTntMenu.packSize(20, 30, 80)));
        assertFalse(menu.clickMenuButton(player, GiantTntMenu.packSize(15, 30, 40)));
        assertFalse(menu.clickMenuButton(player, GiantTntMenu.packSize(20, 30, 81)));
        assertEquals(List.of(20, 30, 80), List.of(bomb.sizeX(), bomb.sizeY(), bomb.sizeZ()));
        assertEquals(player.getUUID(), bomb.configurator());

        // Button 1 turns preview on for the player who clicks and button 0 turns it off.
        assertTrue(menu.clickMenuButton(player, 1));
        assertTrue(bomb.isPreviewing(player.getUUID()));
        assertTrue(menu.clickMenuButton(player, 0));
        assertFalse(bomb.isPreviewing(player.getUUID()));

        // At z 7.5 the size click is refused; back at z 3.5 adventure mode refuses it too, so x
        // stays 20.
        player.setPos(0.5, 0, 7.5);
        assertFalse(menu.clickMenuButton(player, GiantTntMenu.packSize(32, 32, 32)));
        player.setPos(0.5, 0, 3.5);
        player.setGameMode(GameType.ADVENTURE);
        assertFalse(menu.clickMenuButton(player, GiantTntMenu.packSize(32, 32, 32)));
        assertEquals(20, bomb.sizeX());
    }

    @Test
    void armingByFlintOrRedstoneNeedsAConfiguredBomb() {
        ServerPlayer player = world();
        ServerLevel level = player.serverLevel();
        place(player);
        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
        // Flint on an unconfigured bomb only sends the configure-first message: the bomb is not
        // primed and the flint takes no damage.
        use(player, CENTER, flint);
        assertFalse(primed(player));
        assertSame(GiantTnt.CONFIGURE_FIRST, player.actionBarMessages.get(0));
        assertEquals(0, flint.getDamageValue());

        // Redstone warns everyone within 16 blocks, not the far player.
        ServerPlayer far = new ServerPlayer(level, "Far");
        far.setPos(0.5, 0, 20.5);
        // A redstone block at (2, 1, 0) powers the unconfigured bomb and sends its warning as the
        // near player's second message; the far player at z 20.5 is 20 blocks away.
        level.setBlock(new BlockPos(2, 1, 0), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(primed(player));
        assertEquals(2, player.actionBarMessages.size());
        assertTrue(far.actionBarMessages.isEmpty());

        // The signal is still on, so configuring and keeping it on does not prime: only a new rising edge does.
        assertTrue(configure(player, 16, 16, 16));
        tick(player, 2);
        assertFalse(primed(player));
        // Removing that block ends the signal, and a new block at (-2, 0, 0) on the other side
        // gives the rising edge, which primes the bomb with no tick needed.
        level.removeBlock(new BlockPos(2, 1, 0), false);
        level.setBlock(new BlockPos(-2, 0, 0), Blocks.REDSTONE_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(primed(player));

        ServerPlayer lighter = world();
        place(lighter);
        assertTrue(configure(lighter, 16, 16, 16));
        use(lighter, CENTER, flint);
        assertTrue(primed(lighter));
        // The same flint stack stayed at 0 damage after the refused use and loses 1 only on a
        // successful ignition.
        assertEquals(1, flint.getDamageValue());

        // Flint in the offhand behind an empty main hand: the main-hand pass must not open the menu.
        ServerPlayer offhand = world();
        place(offhand);
        assertTrue(configure(offhand, 16, 16, 16));
        // Closing the menu first makes the null check below mean that neither use opened a menu.
        offhand.closeContainer();
        offhand.setItemInHand(InteractionHand.OFF_HAND, flint);
        var hit = new BlockHitResult(Vec3.atCenterOf(CENTER), Direction.UP, CENTER, false);
        // InteractionHand.values() gives the main hand and then the off hand, the order the game
        // tries them.
        for (InteractionHand hand : InteractionHand.values())
            offhand.gameMode.useItemOn(offhand, offhand.serverLevel(), offhand.getItemInHand(hand), hand, hit);
        assertNull(offhand.containerMenu);
        assertTrue(primed(offhand));
    }

    @Test
    void fusePausesWhileTheActorIsAway() {
        ServerPlayer player = world();
        ServerLevel level = player.serverLevel();
        GiantTntBlockEntity bomb = place(player);
        configure(player, 16, 16, 16);
        use(player, CENTER, new ItemStack(Items.FLINT_AND_STEEL));
        tick(player, 1);
        // The fuse starts at 80, so one tick after ignition leaves 79.
        assertEquals(79, fuse(bomb));

        // A second level on the same server gives the player another dimension to teleport to.
        ServerLevel nether = new ServerLevel(level.getServer());
        // Each pair leaves and then returns: logging out and back in, dying then healing,
        // switching to spectator then survival, and teleporting away then back.
        var away = List.<Runnable[]>of(
                new Runnable[] {() -> level.getServer().getPlayerList().remove(player), () -> level.getServer().getPlayerList().placeNewPlayer(player)},
                new Runnable[] {player::kill, () -> player.setHealth(20)},
                new Runnable[] {() -> player.setGameMode(GameType.SPECTATOR), () -> player.setGameMode(GameType.SURVIVAL)},
                new Runnable[] {() -> player.teleportTo(nether, 0.5, 0, 3.5, 0, 0), () -> player.teleportTo(level, 0.5, 0, 3.5, 0, 0)});
        for (Runnable[] leaveAndReturn : away) {
            leaveAndReturn[0].run();
            tick(player, 5);
            assertEquals(79, fuse(bomb));
            leaveAndReturn[1].run();
        }
        // 79 less 78 leaves 1, so the bomb is still primed; the next tick reaches 0, and it goes
        // off, removing its block entity.
        tick(player, 78);
        assertTrue(primed(player));
        tick(player, 1);
        assertTrue(bomb.isRemoved());
        assertTrue(level.getBlockState(CENTER).isAir());
    }

    @Test
    void blastClearsItsBoxOverPassesHonouringEvents() {
        ServerPlayer player = world();
        ServerLevel level = player.serverLevel();
        // A stone slab 32 by 32 from y -8 to -1 holds 8192 blocks, the count used below.
        fill(level, -16, -8, -16, 15, -1, 15, Blocks.STONE);
        // One bedrock cell inside the slab must survive the blast.
        level.setBlock(new BlockPos(5, -3, 5), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        GiantTntBlockEntity bomb = place(player);
        assertTrue(configure(player, 32, 16, 32));
        // The Detonate listener keeps this one cell out of the blast.
        spared = new BlockPos(-5, -2, -5);
        try {
            use(player, CENTER, new ItemStack(Items.FLINT_AND_STEEL));
            tick(player, 80);
            // After 80 ticks only the first pass has run, so between 3 and 8190 stone remain:
            // some, but not all, of the 8191 stone cells, since bedrock replaced one of the 8192.
            long left = count(level, new BlockPos(-16, -8, -16), new BlockPos(15, -1, 15), Blocks.STONE);
            assertTrue(left > 2 && left < 8192 - 1, "first pass cleared " + (8192 - 1 - left));
            assertFalse(bomb.isRemoved());
            // Up to 10 more single ticks are allowed for the remaining passes to finish.
            for (int i = 0; i < 10 && !bomb.isRemoved(); i++) tick(player, 1);
        } finally {
            spared = null;
        }
        assertTrue(bomb.isRemoved());
        // Only the spared cell is still stone anywhere in the box up to y 7.
        assertEquals(1, count(level, new BlockPos(-16, -8, -16), new BlockPos(15, 7, 15), Blocks.STONE));
        assertTrue(level.getBlockState(new BlockPos(-5, -2, -5)).is(Blocks.STONE));
        assertTrue(level.getBlockState(new BlockPos(5, -3, 5)).is(Blocks.BEDROCK));
        // Stone kept at x 16 and x -17 shows that the 32-wide box spans x from -16 to 15.
        assertTrue(level.getBlockState(new BlockPos(16, -1, 0)).is(Blocks.STONE));
        assertTrue(level.getBlockState(new BlockPos(-17, -1, 0)).is(Blocks.STONE));

        // 80x16x80 = 102400 positions: four scan passes of 32768, even with few candidates.
        ServerPlayer wide = world();
        GiantTntBlockEntity wideBomb = place(wide);
        configure(wide, 80, 16, 80);
        use(wide, CENTER, new ItemStack(Items.FLINT_AND_STEEL));
        // The first pass comes at tick 80 and the next two on ticks 81 and 82, so the run ends
        // only with the fourth pass on tick 83.
        tick(wide, 82);
        assertFalse(wideBomb.isRemoved());
        tick(wide, 1);
        assertTrue(wideBomb.isRemoved());

        // Columns beyond the world border (x, z in -10..9 here) are left alone.
        ServerPlayer bordered = world();
        // A size-20 border spans from -10 to 10 around the origin, so block columns -10 to 9 lie
        // inside it and -11 and 10 lie outside.
        bordered.serverLevel().getWorldBorder().setSize(20);
        place(bordered);
        configure(bordered, 32, 16, 32);
        use(bordered, CENTER, new ItemStack(Items.FLINT_AND_STEEL));
        tick(bordered, 80);
        assertTrue(bordered.level().getBlockState(new BlockPos(-10, -1, 0)).isAir());
        assertTrue(bordered.level().getBlockState(new BlockPos(-11, -1, 0)).is(Blocks.STONE));
        assertTrue(bordered.level().getBlockState(new BlockPos(9, -1, 0)).isAir());
        assertTrue(bordered.level().getBlockState(new BlockPos(10, -1, 0)).is(Blocks.STONE));

        // A cancelled explosion start ends the run: the bomb unprimes and nothing is cleared.
        ServerPlayer other = world();
        place(other);
        configure(other, 16, 16, 16);
        cancelStart = true;
        try {
            use(other, CENTER, new ItemStack(Items.FLINT_AND_STEEL));
            tick(other, 80);
        } finally {
            cancelStart = false;
        }
        assertFalse(primed(other));
        assertTrue(other.level().getBlockState(CENTER).is(GiantTnt.BLOCK.get()));
        // (3, -1, 3) lies within the 16-size box, so stone there shows that nothing was cleared.
        assertTrue(other.level().getBlockState(new BlockPos(3, -1, 3)).is(Blocks.STONE));
    }

    @Test
    void blastLeavesNoDrops() {
        ServerPlayer player = world();
        ServerLevel level = player.serverLevel();
        // A torch on the floor inside the box would drop an item if broken the usual way.
        level.setBlock(new BlockPos(3, 0, 3), Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(new BlockPos(3, 7, -3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // Above the box: not cleared itself, but it pops off when its support goes.
        level.setBlock(new BlockPos(3, 8, -3), Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL);
        place(player);
        configure(player, 16, 16, 16);
        use(player, CENTER, new ItemStack(Items.FLINT_AND_STEEL));
        tick(player, 80);
        // The torch above the box is gone along with its support.
        assertTrue(level.getBlockState(new BlockPos(3, 8, -3)).isAir());
        AABB around = new AABB(CENTER).inflate(20);
        // No cleared block and neither torch left an item entity within 20 blocks.
        assertEquals(0, level.getEntitiesOfClass(ItemEntity.class, around).size());

        // Outside a blast the same pop-off drops as usual.
        level.setBlock(new BlockPos(10, 0, 10), Blocks.TORCH.defaultBlockState(), Block.UPDATE_ALL);
        // With drops off, the floor block itself drops nothing; the one item comes from the torch
        // above it popping off.
        level.destroyBlock(new BlockPos(10, -1, 10), false);
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, around).size());
    }

    @Test
    void savesAndLoadsItsStateAndSyncsOnlyPreviewData() {
        ServerPlayer player = world();
        GiantTntBlockEntity bomb = place(player);
        configure(player, 20, 24, 28);
        player.containerMenu.clickMenuButton(player, 1);
        use(player, CENTER, new ItemStack(Items.FLINT_AND_STEEL));
        // Ten ticks take the fuse from 80 to 70 before saving.
        tick(player, 10);
        CompoundTag saved = bomb.saveWithFullMetadata(RegistryAccess.EMPTY);

        ServerPlayer later = world();
        ServerLevel level = later.serverLevel();
        // The new core is set down primed and without parts, then the saved tag is loaded into its
        // fresh block entity.
        level.setBlock(CENTER, GiantTnt.BLOCK.get().defaultBlockState().setValue(GiantTntBlock.PRIMED, true), Block.UPDATE_ALL);
        GiantTntBlockEntity loaded = (GiantTntBlockEntity) level.getBlockEntity(CENTER);
        loaded.loadWithComponents(saved, RegistryAccess.EMPTY);
        // Saving again must give an identical tag, so every saved field makes the round trip.
        assertEquals(saved, loaded.saveWithFullMetadata(RegistryAccess.EMPTY));
        assertEquals(70, fuse(loaded));
        assertTrue(loaded.isPreviewing(player.getUUID()));
        assertEquals(player.getUUID(), loaded.configurator());
        // The load's scheduled tick installs the parts again; the fuse resumes with the actor (same name) online.
        tick(later, 1);
        assertTrue(level.getBlockState(new BlockPos(1, 1, 1)).is(GiantTnt.PART.get()));
        assertEquals(69, fuse(loaded));

        CompoundTag update = loaded.getUpdatePacket().getTag();
        // The update packet holds only the sizes and the preview players; fuse and configurator
        // are not in it.
        assertEquals(Set.of("SizeX", "SizeY", "SizeZ", "PreviewPlayers"), update.getAllKeys());
        assertEquals(24, update.getInt("SizeY"));

        // A tag with only SizeX 200 and Fuse 500 loads with its values bounded: x 200 becomes 80,
        // the missing y and z fall back to 16, and fuse 500 becomes 80. The missing configurator
        // and preview list clear the old values.
        CompoundTag odd = new CompoundTag();
        odd.putInt("SizeX", 200);
        odd.putInt("Fuse", 500);
        loaded.loadWithComponents(odd, RegistryAccess.EMPTY);
        assertEquals(List.of(80, 16, 16, 80), List.of(loaded.sizeX(), loaded.sizeY(), loaded.sizeZ(), fuse(loaded)));
        assertNull(loaded.configurator());
        assertFalse(loaded.isPreviewing(player.getUUID()));
    }
}
