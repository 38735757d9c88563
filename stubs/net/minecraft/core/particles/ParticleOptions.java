// Stand-in for Minecraft's ParticleOptions: a shell (no particles are drawn here).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
