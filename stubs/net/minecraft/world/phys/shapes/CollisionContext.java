// Stand-in for Minecraft's CollisionContext: which entity (if any) a shape query is for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    Entity getEntity();

    static CollisionContext empty() {
        return EMPTY;
    }

    static CollisionContext of(Entity entity) {
        return () -> entity;
    }
}
