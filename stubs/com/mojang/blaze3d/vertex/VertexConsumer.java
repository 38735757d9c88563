// Stand-in for Mojang's VertexConsumer: records the line boxes drawn into it.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public class VertexConsumer {
    public record Line(AABB box, float red, float green, float blue, float alpha) {
    }

    public final List<Line> lines = new ArrayList<>();
}
