// Stand-in for Minecraft's ExperienceOrb.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private final int value;

    /**
     * Minecraft also gives a new orb random rotation and motion.
     */
    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(level);
        this.value = value;
        width = height = 0.5F;
        setPos(x, y, z);
    }

    public int getValue() {
        return value;
    }
}
