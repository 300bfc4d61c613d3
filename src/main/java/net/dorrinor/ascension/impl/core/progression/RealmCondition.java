/*
 * A progress-action condition that passes only on one exact realm step. The codec reads it from a
 * "realm" field, and getType ties it to its registered condition type.
 */
package net.dorrinor.ascension.impl.core.progression;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.path.realm.realm_change.RealmChangeActionCondition;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionCondition;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.datapack.CodecType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.datapack.progression.AscensionProgressActionTypes;

/**
 * Passes when the realm step is the given realm: {"type": "ascension:realm", "realm": {...}}.
 */
public record RealmCondition(Realm realm) implements RealmChangeActionCondition {

    /**
     * The "realm" field is required, so data without it fails to decode.
     */
    public static final MapCodec<RealmCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Realm.CODEC.fieldOf("realm").forGetter(RealmCondition::realm)
    ).apply(instance, RealmCondition::new));

    @Override
    public boolean test(OriginSource source, Identifier pathId, PathInstance<?> path, int majorRealm, int minorRealm, ProgressDirection direction) {
        // Both parts must match: a realm of major 2, minor 0 passes at 2/0 but not at 2/1. The
        // source, path and direction are ignored, so it passes moving up or down.
        return realm.majorRealm() == majorRealm && realm.minorRealm() == minorRealm;
    }

    @Override
    public CodecType<ProgressActionCondition> getType() {
        // Resolves the registered type. This only works after AscensionProgressActionTypes has
        // been registered.
        return AscensionProgressActionTypes.REALM_CONDITION.get();
    }
}
