// Stand-in for Mojang's PoseStack: a stack of 2D affine transforms (z is ignored), used by the image-painting GuiGraphics.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;

import org.joml.Quaternionf;

public class PoseStack {
    private final ArrayDeque<AffineTransform> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new AffineTransform());
    }

    public AffineTransform transform() {
        return poses.getLast();
    }

    public void pushPose() {
        poses.addLast(new AffineTransform(poses.getLast()));
    }

    public void popPose() {
        poses.removeLast();
    }

    public void translate(double x, double y, double z) {
        transform().translate(x, y);
    }

    public void scale(float x, float y, float z) {
        transform().scale(x, y);
    }

    public void mulPose(Quaternionf rotation) {
        transform().rotate(2 * Math.atan2(rotation.z, rotation.w));
    }
}
