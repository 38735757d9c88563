// Stand-in for Minecraft's ParticleTypes: the particles the mod names.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = new SimpleParticleType(), SMALL_FLAME = new SimpleParticleType(),
            EXPLOSION_EMITTER = new SimpleParticleType();

    private ParticleTypes() {
    }
}
