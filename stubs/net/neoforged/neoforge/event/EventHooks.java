// Stand-in for NeoForge's EventHooks: posts game events on NeoForge.EVENT_BUS.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class EventHooks {
    private EventHooks() {
    }

    public static boolean onExplosionStart(Level level, Explosion explosion) {
        return NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(level, explosion)).isCanceled();
    }

    public static void onExplosionDetonate(Level level, Explosion explosion, List<Entity> entities, double diameter) {
        // The diameter is ignored here, whereas NeoForge first removes entities outside the blast
        // before posting Detonate.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, entities));
    }
}
