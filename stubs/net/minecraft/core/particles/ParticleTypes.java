// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (the game can't be had here): only the particle kinds the mod names.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType END_ROD = register("end_rod");

    private ParticleTypes() {}

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
