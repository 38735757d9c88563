/*
 * Draws two optional layers for each bomb block entity: while it is primed, its own block model
 * alternating with a doubled, full-bright white block; and while the local player previews it, an
 * outline of the blast bounds clipped to the world border. The preview state also steers culling,
 * since showPreview feeds shouldRender, shouldRenderOffScreen and getRenderBoundingBox, so the
 * outline is kept when the model itself is off screen. previewBounds prefers the open
 * GiantTntScreen's draft sizes over the synced ones. The static highlight handler swaps the
 * vanilla block outline for one box around the whole model.
 */
package com.valdedex.client.tnt;

import appeng.client.render.overlay.OverlayRenderType;

import com.valdedex.tnt.GiantTnt;
import com.valdedex.tnt.GiantTntBlockEntity;
import com.valdedex.tnt.GiantTntMenu;
import com.valdedex.tnt.GiantTntPartBlock;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Renders the flashing model of a primed bomb and the wireframe blast footprint while previewing.
 */
public final class GiantTntRenderer implements BlockEntityRenderer<GiantTntBlockEntity> {

    private final BlockRenderDispatcher blocks;

    public GiantTntRenderer(BlockEntityRendererProvider.Context context) {
        this.blocks = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(GiantTntBlockEntity bomb, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
            int light, int overlay) {
        if (bomb.isPrimed()) {
            // Integer division by five groups game ticks into blocks of five: ticks 0–4 give true,
            // 5–9 false, 10–14 true again.
            boolean flash = bomb.getLevel().getGameTime() / 5L % 2L == 0L;
            poseStack.pushPose();
            // Every five ticks the model alternates with a doubled, full-bright white block.
            BlockState model = bomb.getBlockState().getBlock().defaultBlockState();
            if (flash) {
                // With this translate then a scale of 2, the unit block spans -0.5 to 1.5 in X and
                // Z and 0 to 2 in Y, so it stays centred on the block horizontally and grows
                // upward.
                poseStack.translate(-0.5, 0.0, -0.5);
                poseStack.scale(2.0F, 2.0F, 2.0F);
                model = Blocks.WHITE_CONCRETE.defaultBlockState();
            }
            // Full-bright light makes the flash ignore the local light level; the normal model
            // uses the light passed in.
            blocks.renderSingleBlock(model, poseStack, buffers, flash ? LightTexture.FULL_BRIGHT : light,
                    OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
            poseStack.popPose();
        }
        if (showPreview(bomb)) {
            // Draw an open rectangular outline, clipped to the world border. The open menu contributes its local
            // draft for immediate slider feedback; other observers derive the bounds from the synced size.
            BoundingBox bounds = previewBounds(bomb);
            WorldBorder border = bomb.getLevel().getWorldBorder();
            // Bounds maxima are inclusive block coordinates, so one is added to reach the far
            // face, and fractional border edges are rounded up to a whole block. Example: bounds X
            // -10 to 10 with a border max of 5.3 give a box from -10 to 6.
            double minX = Math.max(bounds.minX(), Math.ceil(border.getMinX()));
            double minZ = Math.max(bounds.minZ(), Math.ceil(border.getMinZ()));
            double maxX = Math.min(bounds.maxX() + 1, Math.ceil(border.getMaxX()));
            double maxZ = Math.min(bounds.maxZ() + 1, Math.ceil(border.getMaxZ()));
            // When the footprint lies wholly outside the border nothing is drawn; the preview is
            // the last step, so returning skips nothing else.
            if (minX >= maxX || minZ >= maxZ) {
                return;
            }
            BlockPos pos = bomb.getBlockPos();
            // The pose stack is already at the block entity's origin, so the world box is shifted
            // by minus the block position.
            AABB box = new AABB(minX, bounds.minY(), minZ,
                    maxX, bounds.maxY() + 1, maxZ)
                    .move(-pos.getX(), -pos.getY(), -pos.getZ());
            // Hidden edges draw faint, exposed edges opaque.
            LevelRenderer.renderLineBox(poseStack, buffers.getBuffer(OverlayRenderType.getBlockHilightLineOccluded()),
                    box, 1.0F, 0.55F, 0.17F, 0.28F);
            LevelRenderer.renderLineBox(poseStack, buffers.getBuffer(OverlayRenderType.getBlockHilightLine()),
                    box, 1.0F, 0.55F, 0.17F, 1.0F);
        }
    }

    private static boolean showPreview(GiantTntBlockEntity bomb) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Previewing is tracked per player UUID, so only players who turned it on see the outline.
        return player != null && bomb.isPreviewing(player.getUUID());
    }

    private static BoundingBox previewBounds(GiantTntBlockEntity bomb) {
        // The draft is used only for the bomb whose menu is open, matched by the menu's centre
        // position.
        if (Minecraft.getInstance().screen instanceof GiantTntScreen screen
                && screen.getMenu().center().equals(bomb.getBlockPos())) {
            return screen.draftBounds();
        }
        return GiantTnt.blastBounds(bomb.getLevel(), bomb.getBlockPos(),
                bomb.sizeX(), bomb.sizeY(), bomb.sizeZ());
    }

    @Override
    public boolean shouldRenderOffScreen(GiantTntBlockEntity bomb) {
        // The outline may lie wholly outside the view even when the model is visible, so
        // off-screen rendering follows the preview state.
        return showPreview(bomb);
    }

    @Override
    public boolean shouldRender(GiantTntBlockEntity bomb, Vec3 camera) {
        // An open preview reaches far past the model, so it is never culled by distance.
        return showPreview(bomb) || BlockEntityRenderer.super.shouldRender(bomb, camera);
    }

    @Override
    public AABB getRenderBoundingBox(GiantTntBlockEntity bomb) {
        // The whole blast footprint while previewing, otherwise the model.
        return showPreview(bomb)
                ? AABB.of(previewBounds(bomb))
                : GiantTnt.modelBounds(bomb.getBlockPos());
    }

    /** Draws the complete model AABB when the bomb or one of its part blocks is targeted. */
    public static void highlight(RenderHighlightEvent.Block event) {
        ClientLevel level = Minecraft.getInstance().level;
        BlockPos pos = event.getTarget().getBlockPos();
        var state = level.getBlockState(pos);
        // A targeted part block is redirected to the bomb's centre so every part highlights the
        // same whole-model box.
        if (state.getBlock() instanceof GiantTntPartBlock) {
            pos = GiantTntPartBlock.center(state, pos);
        } else if (state.getBlock().asItem() != GiantTnt.ITEM.get()) {
            return;
        }
        var camera = event.getCamera().getPosition();
        // The highlight event's pose stack is camera-relative, so the box is moved by minus the
        // camera position.
        AABB box = GiantTnt.modelBounds(pos).move(-camera.x, -camera.y, -camera.z);
        LevelRenderer.renderLineBox(event.getPoseStack(), event.getMultiBufferSource().getBuffer(RenderType.lines()),
                box, 0.0F, 0.0F, 0.0F, 0.4F);
        // Cancelling suppresses the vanilla outline of the single targeted block.
        event.setCanceled(true);
    }
}
