// Stand-in for Minecraft's Entity: level, UUID, position and a width x height box.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    /**
     * Eye height stays 1.62 whatever size a subclass sets; Minecraft takes it from each entity
     * type's dimensions.
     */
    protected float width = 0.6F, height = 1.8F, eyeHeight = 1.62F;
    public boolean blocksBuilding;
    private boolean removed;
    public int tickCount;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }
    public net.minecraft.core.RegistryAccess registryAccess() { return level.registryAccess(); }
    protected void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 getEyePosition() { return new Vec3(x, y + eyeHeight, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 v) {
        setPos(v.x, v.y, v.z);
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public boolean isRemoved() { return removed; }

    public boolean isAlive() { return !removed; }
    public boolean isSpectator() { return false; }

    /**
     * Only counts ticks; Minecraft's tick also runs baseTick.
     */
    public void tick() {
        tickCount++;
    }
}
