// Stand-in for Minecraft's SoundType: a shell (no sound is played here).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType(), GRASS = new SoundType();
}
