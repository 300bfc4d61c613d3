// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (the game can't be had here): what a particle effect is; drawing is a no-op here.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
