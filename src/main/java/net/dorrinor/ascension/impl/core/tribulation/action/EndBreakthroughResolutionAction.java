/*
 * Resolution action that ends a breakthrough on one named path of the target's origin source. It
 * looks the path up and acts only when the path instance converts to a SimplePath. It then passes
 * the resolving tribulation instance's id to SimplePath.endBreakthrough and marks the path dirty.
 * A missing source, a missing path or a failed conversion makes it do nothing.
 */
package net.dorrinor.ascension.impl.core.tribulation.action;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationResolutionAction;
import net.dorrinor.ascension.api.ascension.core.tribulation.TribulationResolutionContext;
import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationResolutionActionType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.core.path.simple.SimplePath;
import net.dorrinor.ascension.impl.core.path.simple.SimplePathData;
import net.dorrinor.ascension.impl.datapack.tribulation.AscensionTribulationResolutionActionTypes;

public record EndBreakthroughResolutionAction(Identifier path) implements TribulationResolutionAction {

    /**
     * Only the "path" field is read; the breakthrough to end is chosen at resolve time from the
     * context rather than from data.
     */
    public static final MapCodec<EndBreakthroughResolutionAction> CODEC =  RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    Identifier.CODEC.fieldOf("path").forGetter(EndBreakthroughResolutionAction::path)
            ).apply(instance, EndBreakthroughResolutionAction::new));

    @Override
    public TribulationResolutionActionType getType() {
        return AscensionTribulationResolutionActionTypes.END_BREAKTHROUGH.get();
    }

    @Override
    public void resolve(TribulationResolutionContext context) {
        OriginSource source = context.targetSource();
        // No target source, or a source without this path, ends the action before any lookup.
        if (source == null || !AscensionOriginSourceHelper.hasPath(source, this.path)) return;

        PathInstance<?> pathInstance = AscensionOriginSourceHelper.getPathInstance(source, this.path);
        // A null from the lookup or the SimplePath conversion makes the next check return early.
        PathInstance<SimplePathData> simplePathInstance = pathInstance == null ? null : pathInstance.as(SimplePath.class);
        if (simplePathInstance == null) return;

        SimplePath simplePath = (SimplePath) simplePathInstance.getPath();
        // The id comes from the tribulation instance being resolved, so each resolution passes its
        // own instance id.
        simplePath.endBreakthrough(simplePathInstance, context.instance().getId());
        AscensionOriginSourceHelper.markPathDirty(source, this.path);
    }
}
