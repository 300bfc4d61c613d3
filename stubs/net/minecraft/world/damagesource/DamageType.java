// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType (the game can't be had here): only the members the mod calls.
package net.minecraft.world.damagesource;

/** A kind of damage, as read from the damage_type datapack registry. */
public record DamageType(String msgId, float exhaustion) {
    /** The fields of data/<ns>/damage_type/<name>.json the host keeps (scaling and effects are read by the game only). */
    public static final com.mojang.serialization.Codec<DamageType> DIRECT_CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.create(instance -> instance.group(
                    com.mojang.serialization.Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId),
                    com.mojang.serialization.Codec.FLOAT.fieldOf("exhaustion").forGetter(DamageType::exhaustion)
            ).apply(instance, DamageType::new));
}
