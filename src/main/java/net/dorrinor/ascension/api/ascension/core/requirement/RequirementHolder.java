/*
 * Holds the requirements that all must pass for a definition. CODEC reads a list whose entries
 * dispatch on their registered type, and test checks them against an OriginSource.
 */
package net.dorrinor.ascension.api.ascension.core.requirement;

import com.mojang.serialization.Codec;

import java.util.List;

import net.dorrinor.ascension.api.ascension.datapack.TypeRegistries;
import net.dorrinor.ascension.api.ascension.datapack.requirement.RequirementType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

/**
 * The requirements of a definition; all of them must pass. A list in data, each entry dispatching
 * on its "type".
 */
public record RequirementHolder(List<Requirement> requirements) {
    public static final RequirementHolder EMPTY = new RequirementHolder(List.of());

    /**
     * The requirement registry's codec is built on first use instead of when the class loads.
     */
    public static final Codec<RequirementHolder> CODEC = Codec.lazyInitialized(() ->
            TypeRegistries.REQUIREMENT_TYPE_REGISTRY.byNameCodec().<Requirement>dispatch(Requirement::getType, RequirementType::codec).listOf()
                    .xmap(RequirementHolder::new, RequirementHolder::requirements));

    public RequirementHolder {
        // A null list becomes empty, and any other list is copied, so later changes to the
        // caller's list have no effect.
        requirements = requirements == null ? List.of() : List.copyOf(requirements);
    }

    /** Whether the source passes every requirement; an empty holder always passes. */
    public boolean test(OriginSource source) {
        // Checks stop at the first failure, so requirements after it are not tested.
        for (Requirement requirement : requirements) {
            if (!requirement.test(source)) return false;
        }
        return true;
    }
}
