// Stand-in for Minecraft's LevelRenderer: only renderLineBox, which records the box into the consumer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box,
            float red, float green, float blue, float alpha) {
        consumer.lines.add(new VertexConsumer.Line(box, red, green, blue, alpha));
    }
}
