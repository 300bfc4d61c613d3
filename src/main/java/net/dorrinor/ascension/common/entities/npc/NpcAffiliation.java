/*
 * Sorts living entities into three factions. A cultivator NPC reports its own stored affiliation,
 * while any other entity is matched against the mod's entity-type tags. The lower-case id and
 * parse round-trip, so a stored id reads back as the same constant.
 */
package net.dorrinor.ascension.common.entities.npc;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.common.util.ModTags;

public enum NpcAffiliation {
	ORTHODOX,
	UNORTHODOX,
	DEMONIC;

	/**
	 * Lower-case form of the constant name, for example "demonic". parse accepts this form in any
	 * letter case.
	 */
	public String id() {
		return name().toLowerCase(Locale.ROOT);
	}

	public String label() {
		return switch (this) {
			case ORTHODOX -> "Orthodox";
			case UNORTHODOX -> "Unorthodox";
			case DEMONIC -> "Demonic";
		};
	}

	public static NpcAffiliation parse(String value) {
		if (value == null) return null;
		return switch (value.toLowerCase(Locale.ROOT)) {
			case "orthodox" -> ORTHODOX;
			case "unorthodox" -> UNORTHODOX;
			case "demonic" -> DEMONIC;
			default -> null;
		};
	}

	/**
	 * The tags are tested in a fixed order, so a type listed in more than one tag gets the first
	 * match. A type in none of them, like a null input to parse, yields null, so callers must
	 * handle null.
	 */
	public static NpcAffiliation of(LivingEntity entity) {
		if (entity instanceof CultivatorNpcEntity npc) return npc.getAffiliation();

		// Other entities are classified by entity type tags
		Holder<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(entity.getType());
		if (type.is(ModTags.EntityTypes.ORTHODOX)) return ORTHODOX;
		if (type.is(ModTags.EntityTypes.UNORTHODOX)) return UNORTHODOX;
		if (type.is(ModTags.EntityTypes.DEMONIC)) return DEMONIC;
		return null;
	}
}
