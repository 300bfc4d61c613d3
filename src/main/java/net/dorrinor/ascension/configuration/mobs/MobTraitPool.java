/*
 * Describes one trait pool read from JSON: its id, a roll count that the codec limits to 0..32 and
 * defaults to 1, an exclusive flag defaulting to true, and a required list of weighted entries. A
 * roll count outside 0..32 fails decoding rather than being clamped.
 */
package net.dorrinor.ascension.configuration.mobs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

public record MobTraitPool(Identifier id,
                           int rolls,
                           boolean exclusive,
                           List<MobTraitPoolEntry> entries) {
    public static final Codec<MobTraitPool> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("id").forGetter(MobTraitPool::id),
            Codec.intRange(0, 32).optionalFieldOf("rolls", 1).forGetter(MobTraitPool::rolls),
            Codec.BOOL.optionalFieldOf("exclusive", true).forGetter(MobTraitPool::exclusive),
            MobTraitPoolEntry.CODEC.listOf().fieldOf("entries").forGetter(MobTraitPool::entries)
    ).apply(instance, MobTraitPool::new));
}
