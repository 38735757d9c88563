// Stand-in for Minecraft's Explosion: centre, radius, source and the list of positions to blow.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean fire;
    private final BlockInteraction blockInteraction;
    /**
     * Nothing here fills this list, so it holds only what callers add; in the game the explode
     * step collects the blocks in range.
     */
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire,
            BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    public Level level() { return level; }
    public Vec3 center() { return new Vec3(x, y, z); }
    public float radius() { return radius; }
    public boolean fire() { return fire; }
    public BlockInteraction getBlockInteraction() { return blockInteraction; }
    public Entity getDirectSourceEntity() { return source; }
    public List<BlockPos> getToBlow() { return toBlow; }
    public void clearToBlow() { toBlow.clear(); }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY, TRIGGER_BLOCK }
}
