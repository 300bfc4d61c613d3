// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType (the game can't be had here): the sounds of a block.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRASS = of("grass");
    public static final SoundType METAL = of("metal");
    public static final SoundType GLASS = of("glass");
    public static final SoundType AMETHYST_CLUSTER = of("amethyst_cluster");

    private final SoundEvent breakSound;
    private final SoundEvent placeSound;

    /**
     * Only break and place sounds here, unlike Minecraft's SoundType, which also carries volume,
     * pitch and step, hit and fall sounds.
     */
    public SoundType(SoundEvent breakSound, SoundEvent placeSound) { this.breakSound = breakSound; this.placeSound = placeSound; }

    private static SoundType of(String name) {
        return new SoundType(new SoundEvent(Identifier.withDefaultNamespace("block." + name + ".break")),
                new SoundEvent(Identifier.withDefaultNamespace("block." + name + ".place")));
    }

    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
}
