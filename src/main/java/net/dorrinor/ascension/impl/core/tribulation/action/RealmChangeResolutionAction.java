/*
 * Resolution action that completes a breakthrough on one named path, using a realm and a realm
 * change read from data. On resolving, it looks up the path on the target's origin source and acts
 * only when the path instance converts to a SimplePath. It then calls completeBreakthrough with
 * the source, that instance, the realm, the tribulation instance and the change, and marks the
 * path dirty. A missing source, a missing path or a failed conversion makes it do nothing.
 */
package net.dorrinor.ascension.impl.core.tribulation.action;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationResolutionAction;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationResolutionContext;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationResolutionActionType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.path.simple.SimplePath;
import net.dorrinor.ascension.impl.core.path.simple.SimplePathData;
import net.dorrinor.ascension.impl.datapack.tribulation.AscensionTribulationResolutionActionTypes;

public record RealmChangeResolutionAction(Identifier path, Realm realm, int realmChange) implements TribulationResolutionAction {

    /**
     * Reads a realm as an object with integer "major" and "minor" fields built through Realm.of;
     * for example {"major": 2, "minor": 0} gives Realm.of(2, 0).
     */
    private static final Codec<Realm> REALM_CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.INT.fieldOf("major").forGetter(Realm::majorRealm),
                    Codec.INT.fieldOf("minor").forGetter(Realm::minorRealm)
            ).apply(instance, Realm::of));

    /**
     * "realm_change" is optional and defaults to 1, so data holding only a path and a realm object
     * decodes with a change of 1.
     */
    public static final MapCodec<RealmChangeResolutionAction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    Identifier.CODEC.fieldOf("path").forGetter(RealmChangeResolutionAction::path),
                    REALM_CODEC.fieldOf("realm").forGetter(RealmChangeResolutionAction::realm),
                    Codec.INT.optionalFieldOf("realm_change", 1).forGetter(RealmChangeResolutionAction::realmChange)
                    ).apply(instance, RealmChangeResolutionAction::new));

    @Override
    public TribulationResolutionActionType getType() {
        return AscensionTribulationResolutionActionTypes.REALM_CHANGE.get();
    }

    @Override
    public void resolve(TribulationResolutionContext context) {
        OriginSource source = context.targetSource();
        // No target source, or a source without this path, ends the action silently.
        if (source == null || !AscensionOriginSourceHelper.hasPath(source, this.path)) return;

        PathInstance<?> pathInstance = AscensionOriginSourceHelper.getPathInstance(source, this.path);
        // A null from the lookup or the SimplePath conversion makes the next check return early.
        PathInstance<SimplePathData> simplePathInstance = pathInstance == null ? null : pathInstance.as(SimplePath.class);
        if (simplePathInstance == null) return;

        SimplePath simplePath = (SimplePath) simplePathInstance.getPath();
        // Passes the whole tribulation instance, not only its id, together with the decoded realm
        // and change.
        simplePath.completeBreakthrough(source, simplePathInstance, this.realm, context.instance(), this.realmChange);
        // The path is marked dirty only on this path, after completeBreakthrough has run.
        AscensionOriginSourceHelper.markPathDirty(source, this.path);
    }
}
