/*
 * Drives the Giant TNT's client side through a launched game, starting each test from a fresh
 * stone floor, player and placed bomb. Using the bomb with an empty hand opens its screen; its
 * three size sliders and preview toggle are worked with mouse and keys. The tests then check what
 * reaches the menu, the block entity and the sent button packet. The block entity renderer draws
 * into recording consumers, one per render type, so outline boxes, colours, flashes and scale can
 * be compared exactly. Highlight events are posted on the NeoForge bus to see the whole bomb
 * outlined from one of its parts.
 */
package com.valdedex.client.tnt;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.valdedex.client.ClientSupport;
import com.valdedex.tnt.GiantTnt;
import com.valdedex.tnt.GiantTntBlockEntity;
import com.valdedex.tnt.GiantTntMenu;

import host.Launcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The Giant TNT's client side, from the start: its screen, renderer and highlight as the player meets them. */
class GiantTntClientTest {
    /**
     * At the origin, the shift into block-local render space by -CENTER is zero, so expected boxes
     * equal world boxes.
     */
    private static final BlockPos CENTER = BlockPos.ZERO;
    private final Minecraft mc = Minecraft.getInstance();
    private final Map<RenderType, VertexConsumer> buffers = new HashMap<>();
    /**
     * One recording consumer per render type, made on first request, so a render leaves a readable
     * list of lines per type; tests clear the map between renders.
     */
    private final MultiBufferSource source = type -> buffers.computeIfAbsent(type, t -> new VertexConsumer());

    @BeforeAll
    static void start() {
        Launcher.start();
    }

    /** A stone floor, a player south of the bomb and its client; the bomb placed. */
    private GiantTntBlockEntity placeBomb() {
        ServerLevel level = new ServerLevel();
        // A 41 by 41 stone floor at y = -1; betweenClosed reuses one mutable position, so each is
        // copied before it is handed to the level.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-20, -1, -20), new BlockPos(20, -1, 20)))
            level.setBlock(pos.immutable(), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        ServerPlayer player = new ServerPlayer(level, "Alex");
        // Three blocks south of the bomb's centre; the highlight test puts its camera at this X
        // and Z at eye height 1.6.
        player.setPos(0.5, 0, 3.5);
        mc.connect(player);
        // Using the item on the UP face of the floor block below CENTER places the bomb at CENTER.
        use(CENTER.below(), new ItemStack(GiantTnt.ITEM.get()));
        return (GiantTntBlockEntity) level.getBlockEntity(CENTER);
    }

    /**
     * Runs the use on the server side at the block's centre, face UP, then one client tick lets
     * the client take up the result, such as an opened menu.
     */
    private void use(BlockPos pos, ItemStack held) {
        ServerPlayer player = mc.gameMode.serverPlayer();
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItemOn(player, player.serverLevel(), held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        mc.tick();
    }

    private GiantTntScreen openScreen() {
        // An empty hand on the bomb opens its menu; after the tick the client screen must be the
        // Giant TNT screen.
        use(CENTER, ItemStack.EMPTY);
        return assertInstanceOf(GiantTntScreen.class, mc.screen);
    }

    private static AbstractWidget widget(GiantTntScreen screen, int index) {
        // Children by index: 0, 1 and 2 are the X, Y and Z sliders and 3 is the preview button.
        return (AbstractWidget) screen.children().get(index);
    }

    /** Drags X to its end, clicks Y in its middle, clicks Z at its start and nudges it right once: 80, 48, 17. */
    private void setSizes(GiantTntScreen screen) {
        AbstractWidget x = widget(screen, 0), y = widget(screen, 1), z = widget(screen, 2);
        // Dragging far past the slider's right edge leaves X at its largest value.
        mc.drag(x.getX() + 10, x.getY() + 8, x.getX() + 500, x.getY() + 8);
        mc.click(y.getX() + y.getWidth() / 2.0, y.getY() + 8);
        mc.click(z.getX(), z.getY() + 8);
        mc.keyPress(GLFW.GLFW_KEY_RIGHT, 0, 0);
    }

    private List<VertexConsumer.Line> lines(RenderType type) {
        // A type that was never drawn reads as an empty list rather than null.
        return buffers.getOrDefault(type, new VertexConsumer()).lines;
    }

    @Test
    void slidersAndPreviewToggleReachTheBombAndSizesAreSentOnClose() {
        GiantTntBlockEntity bomb = placeBomb();
        GiantTntScreen screen = openScreen();
        AbstractWidget x = widget(screen, 0), y = widget(screen, 1), z = widget(screen, 2), preview = widget(screen, 3);
        setSizes(screen);
        assertEquals(List.of("X: 80", "Y: 48", "Z: 17"), List.of(x.getMessage().getString(), y.getMessage().getString(), z.getMessage().getString()));

        // Clicks just inside the preview button's corner.
        mc.click(preview.getX() + 2, preview.getY() + 2);
        assertTrue(screen.getMenu().previewEnabled());
        // The toggle reaches both the client menu and the bomb, which tracks previewing per player
        // UUID.
        assertTrue(bomb.isPreviewing(mc.player.getUUID()));
        assertEquals("Hide preview", preview.getMessage().getString());
        ClientSupport.snapshot("giant_tnt");

        mc.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(mc.screen);
        // Sizes are sent only on close, as one button id packed from all three values, and the
        // server bomb then holds them.
        assertEquals(GiantTntMenu.packSize(80, 48, 17), mc.gameMode.sentButtons.getLast());
        assertEquals(List.of(80, 48, 17), List.of(bomb.sizeX(), bomb.sizeY(), bomb.sizeZ()));
        assertNull(mc.gameMode.serverPlayer().containerMenu);
    }

    @Test
    void previewOutlinesTheDraftWhileOpenThenTheSavedBox() {
        GiantTntBlockEntity bomb = placeBomb();
        BlockEntityRenderer<GiantTntBlockEntity> renderer = BlockEntityRenderers.create(GiantTnt.BLOCK_ENTITY.get());
        GiantTntScreen screen = openScreen();
        AbstractWidget preview = widget(screen, 3);
        renderer.render(bomb, 0, new PoseStack(), source, 0, 0);
        // Nothing is drawn at all, not even an empty buffer, until the preview is on.
        assertTrue(buffers.isEmpty(), "no outline before the preview is switched on");

        mc.click(preview.getX() + 2, preview.getY() + 2);
        setSizes(screen);
        renderer.render(bomb, 0, new PoseStack(), source, 0, 0);
        AABB draft = AABB.of(GiantTnt.blastBounds(bomb.getLevel(), CENTER, 80, 48, 17)).move(-CENTER.getX(), -CENTER.getY(), -CENTER.getZ());
        // The draft box from the slider values is drawn in orange at full alpha on the visible
        // line type, and a second pass on the occluded type at alpha 0.28.
        assertEquals(List.of(new VertexConsumer.Line(draft, 1.0F, 0.55F, 0.17F, 1.0F)),
                lines(appeng.client.render.overlay.OverlayRenderType.getBlockHilightLine()));
        assertEquals(0.28F, lines(appeng.client.render.overlay.OverlayRenderType.getBlockHilightLineOccluded()).getFirst().alpha());
        // Rendering is kept from 1000 blocks away and the render bounds are the whole blast box,
        // so culling does not hide the outline.
        assertTrue(renderer.shouldRender(bomb, new Vec3(1000, 0, 1000)));
        assertEquals(AABB.of(GiantTnt.blastBounds(bomb.getLevel(), CENTER, 80, 48, 17)), renderer.getRenderBoundingBox(bomb));

        mc.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        // After closing, the saved sizes are outlined; a 20-wide world border clips that box.
        bomb.getLevel().getWorldBorder().setSize(20);
        buffers.clear();
        renderer.render(bomb, 0, new PoseStack(), source, 0, 0);
        // blastBounds has inclusive maxima, so the expected box adds 1 to Y and Z; X is the border
        // itself, and Z takes whichever of box edge and border lies further in.
        var saved = GiantTnt.blastBounds(bomb.getLevel(), CENTER, bomb.sizeX(), bomb.sizeY(), bomb.sizeZ());
        // Clipped to the border (-10..10 on X and Z).
        assertEquals(new AABB(-10, saved.minY(), Math.max(saved.minZ(), -10), 10, saved.maxY() + 1, Math.min(saved.maxZ() + 1, 10)),
                lines(appeng.client.render.overlay.OverlayRenderType.getBlockHilightLine()).getFirst().box());
    }

    @Test
    void primedBombFlashesWhiteFiveTicksInTen() {
        GiantTntBlockEntity bomb = placeBomb();
        openScreen();
        mc.keyPress(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        // Flint and steel on the bomb primes it.
        use(CENTER, new ItemStack(Items.FLINT_AND_STEEL));
        assertTrue(bomb.isPrimed());
        BlockEntityRenderer<GiantTntBlockEntity> renderer = BlockEntityRenderers.create(GiantTnt.BLOCK_ENTITY.get());
        var rendered = mc.getBlockRenderer().rendered;
        ServerLevel level = (ServerLevel) bomb.getLevel();
        for (int tick = 0; tick < 10; tick++) {
            rendered.clear();
            // Packed light 7 is passed so a non-flash frame can be told apart from the full-bright
            // flash.
            renderer.render(bomb, 0, new PoseStack(), source, 7, 0);
            // Game time modulo 10 below 5 flashes: at time 12 the remainder is 2, so white
            // concrete, full-bright light, scale 2.0; at 17 it is 7, so the bomb's own block,
            // light 7, scale 1.0.
            boolean flash = level.getGameTime() % 10 < 5;
            var model = rendered.getFirst();
            assertEquals(flash ? Blocks.WHITE_CONCRETE : bomb.getBlockState().getBlock(), model.state().getBlock());
            assertEquals(flash ? LightTexture.FULL_BRIGHT : 7, model.light());
            assertEquals(flash ? 2.0 : 1.0, model.scale());
            // Ticking the level moves game time on, so the ten passes cover every phase of the
            // cycle.
            level.tick();
        }
    }

    @Test
    void highlightOutlinesTheWholeBombFromAPartAndLeavesOtherBlocksAlone() {
        placeBomb();
        Camera camera = new Camera(new Vec3(0.5, 1.6, 3.5));
        // Aiming at the block above CENTER, one of the bomb's parts, cancels the default highlight
        // and instead outlines the whole model box, shifted by the camera position, in black at
        // alpha 0.4.
        var onPart = NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(camera,
                new BlockHitResult(Vec3.atCenterOf(CENTER.above()), Direction.SOUTH, CENTER.above(), false), new PoseStack(), source));
        assertTrue(onPart.isCanceled());
        assertEquals(List.of(new VertexConsumer.Line(GiantTnt.modelBounds(CENTER).move(-0.5, -1.6, -3.5), 0, 0, 0, 0.4F)),
                lines(RenderType.lines()));

        buffers.clear();
        BlockPos floor = new BlockPos(3, -1, 3);
        // A plain stone block below the floor level leaves the event uncancelled and draws
        // nothing.
        var onStone = NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(camera,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false), new PoseStack(), source));
        assertFalse(onStone.isCanceled());
        assertTrue(buffers.isEmpty());
    }
}
