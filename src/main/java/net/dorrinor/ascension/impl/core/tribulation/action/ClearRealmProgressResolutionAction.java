/*
 * Resolution action that clears the target's progress in one realm of one path. The path and realm
 * come from decoded data. On resolving, it looks up the path on the target's origin source and
 * works only when that path instance converts to a SimplePath; it then clears the realm progress
 * and marks the path dirty. A missing source, a missing path or a failed conversion makes it do
 * nothing.
 */
package net.dorrinor.ascension.impl.core.tribulation.action;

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

public record ClearRealmProgressResolutionAction(Identifier path, Realm realm) implements TribulationResolutionAction {

    /**
     * Both "path" and "realm" are required fields; the realm uses Realm.CODEC here, unlike the
     * major/minor object that RealmChangeResolutionAction reads.
     */
    public static final MapCodec<ClearRealmProgressResolutionAction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    Identifier.CODEC.fieldOf("path").forGetter(ClearRealmProgressResolutionAction::path),
                    Realm.CODEC.fieldOf("realm").forGetter(ClearRealmProgressResolutionAction::realm)
            ).apply(instance, ClearRealmProgressResolutionAction::new));

    @Override
    public TribulationResolutionActionType getType() {
        return AscensionTribulationResolutionActionTypes.CLEAR_REALM_PROGRESS.get();
    }

    @Override
    public void resolve(TribulationResolutionContext context) {
        OriginSource source = context.targetSource();
        // Without a target source, or when the source lacks this path, the action ends silently.
        if (source == null || !AscensionOriginSourceHelper.hasPath(source, this.path)) return;

        PathInstance<?> pathInstance = AscensionOriginSourceHelper.getPathInstance(source, this.path);
        // A null from either the lookup or the conversion to a SimplePath instance ends the action
        // below.
        PathInstance<SimplePathData> simplePathInstance = pathInstance == null ? null : pathInstance.as(SimplePath.class);
        if (simplePathInstance == null) return;

        // The cast depends on the instance having just converted to SimplePath.
        SimplePath simplePath = (SimplePath) simplePathInstance.getPath();
        simplePath.clearRealmProgress(simplePathInstance, this.realm);

        // The path is marked dirty only after the clear succeeded, so early exits leave it
        // untouched.
        AscensionOriginSourceHelper.markPathDirty(source, this.path);
    }
}
