// Stand-in for Minecraft's PrimedTnt: a lit TNT entity with its owner.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private final LivingEntity owner;

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        super(level);
        this.owner = owner;
        width = height = 0.98F;
        setPos(x, y, z);
    }

    public LivingEntity getOwner() {
        return owner;
    }
}
