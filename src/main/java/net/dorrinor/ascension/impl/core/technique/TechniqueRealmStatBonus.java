/*
 * Describes one threshold bonus: stat modifiers granted once a given path reaches a given realm,
 * loaded from data through CODEC with path, realm and stats fields. SimpleTechnique decides when
 * the realm is reached and calls apply with UP or DOWN; apply itself never checks the realm.
 */
package net.dorrinor.ascension.impl.core.technique;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.progression.GiveStatsAction;
import net.dorrinor.ascension.impl.core.progression.ProgressionModifiers;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainerCodecHelper;

public record TechniqueRealmStatBonus(Identifier path, Realm realm, Map<Identifier, ModifierHolder<Double>> stats) {
    public static final Codec<TechniqueRealmStatBonus> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("path").forGetter(TechniqueRealmStatBonus::path),
            Realm.CODEC.fieldOf("realm").forGetter(TechniqueRealmStatBonus::realm),
            ValueContainerCodecHelper.containersCodec(Codec.DOUBLE).fieldOf("stats").forGetter(TechniqueRealmStatBonus::stats)
    ).apply(instance, TechniqueRealmStatBonus::new));

    /**
     * Keeps an immutable copy of the stats map.
     */
    public TechniqueRealmStatBonus { stats = Map.copyOf(stats); }

    /**
     * Applies or removes the stats depending on the direction.
     */
    public void apply(OriginSource source, Identifier techniqueId, ProgressDirection direction) {
        // The salt joins technique id, path and realm, giving each bonus of each technique a
        // distinct value to pass along with ModifierConflictAction.SALT.
        String salt = techniqueId.toString() + "/" + this.path + "/" + realm.asSalt();
        ProgressionModifiers.applyStats(source, stats, ModifierConflictAction.SALT, UnaryOperator.identity(), direction.value, salt);
    }

    /**
     * Builds a GiveStatsAction from the same stats and conflict mode, without the salt used by
     * apply.
     */
    public GiveStatsAction descriptionAction() {
        return GiveStatsAction.from(stats, ModifierConflictAction.SALT);
    }
}
