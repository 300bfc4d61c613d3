// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (the game can't be had here): the sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent BEACON_DEACTIVATE = of("block.beacon.deactivate");
    public static final SoundEvent ENDER_CHEST_OPEN = of("block.ender_chest.open");
    public static final SoundEvent ENDER_CHEST_CLOSE = of("block.ender_chest.close");
    public static final SoundEvent GLASS_BREAK = of("block.glass.break");
    public static final SoundEvent HOE_TILL = of("item.hoe.till");
    public static final SoundEvent SHOVEL_FLATTEN = of("item.shovel.flatten");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = of("entity.lightning_bolt.impact");
    public static final SoundEvent STONE_PLACE = of("block.stone.place");

    private SoundEvents() {}

    /**
     * Only builds the value; Minecraft registers each of these sound events in the sound event
     * registry.
     */
    private static SoundEvent of(String path) { return new SoundEvent(Identifier.withDefaultNamespace(path)); }
}
