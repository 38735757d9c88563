// Stand-in for JOML's Quaternionf: a rotation about Z only, as Axis.ZP builds it.
package org.joml;

public class Quaternionf {
    public final float angleZ;

    public Quaternionf(float angleZ) {
        this.angleZ = angleZ;
    }
}
