/*
 * Contract for a configurable mob trait: it reports its type for codec dispatch and a display
 * name, and applies or removes its effects on a mob or on an owner-keyed origin source.
 */
package net.dorrinor.ascension.configuration.mob_traits;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

public interface MobTraitDefinition {
    MobTraitDefinitionType getType();

    Component name();

    void applyToSource(OriginSource source, Identifier owner);

    void applyToMob(Mob mob);

    void removeFromSource(OriginSource source, Identifier owner);

    void removeFromMob(Mob mob);
}
