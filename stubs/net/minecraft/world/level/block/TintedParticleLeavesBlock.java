// Stand-in for Minecraft's net.minecraft.world.level.block.TintedParticleLeavesBlock (the game can't be had here): a leaves block (no decay logic).
package net.minecraft.world.level.block;

public class TintedParticleLeavesBlock extends Block {
    /**
     * leafParticleChance is ignored, unlike Minecraft, where it drives leaf particles.
     */
    public TintedParticleLeavesBlock(float leafParticleChance, Properties properties) { super(properties); }
}
