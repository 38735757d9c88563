// Stand-in for Minecraft's BlockRenderDispatcher: records the single blocks rendered and gives a placeholder model per state.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    public record Rendered(BlockState state, double scale, int light, int overlay) {
    }

    public final List<Rendered> rendered = new ArrayList<>();

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay,
            ModelData modelData, RenderType renderType) {
        // Nothing is drawn; only the state, the pose's x scale, the light and the overlay are
        // recorded, unlike Minecraft.
        rendered.add(new Rendered(state, poseStack.transform().getScaleX(), light, overlay));
    }

    public BakedModel getBlockModel(BlockState state) {
        return data -> new TextureAtlasSprite(String.valueOf(state.getBlock()));
    }
}
