// Stand-in for Minecraft's SimpleParticleType: a shell.
package net.minecraft.core.particles;

public final class SimpleParticleType implements ParticleOptions {
}
