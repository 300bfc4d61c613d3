/*
 * Holds a path id and a minimum major/minor realm pair. It is decoded from data with major_realm
 * required and minor_realm defaulting to 0, both limited to 0-1024. test compares the source's
 * current realm on that path against the pair, major first. getType links the record to its
 * registered requirement type.
 */
package net.dorrinor.ascension.impl.core.evolution;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.requirement.Requirement;
import net.dorrinor.ascension.api.ascension.datapack.requirement.RequirementType;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.impl.datapack.requirement.AscensionRequirementTypes;

/**
 * "Reach this realm on this path" - an evolution precondition, and the requirement type "ascension:realm".
 */
public record RealmRequirement(
        Identifier path,
        int majorRealm,
        int minorRealm
) implements Requirement {
    public static final MapCodec<RealmRequirement> MAP_CODEC =
            RecordCodecBuilder.<RealmRequirement>mapCodec(instance -> instance.group(
                    Identifier.CODEC.fieldOf("path").forGetter(RealmRequirement::path),
                    Codec.intRange(0, 1024).fieldOf("major_realm").forGetter(RealmRequirement::majorRealm),
                    Codec.intRange(0, 1024).optionalFieldOf("minor_realm", 0).forGetter(RealmRequirement::minorRealm)
            ).apply(instance, RealmRequirement::new));
    /**
     * Standalone form of MAP_CODEC. EvolutionRequirements uses it for its optional "realm" field.
     */
    public static final Codec<RealmRequirement> CODEC = MAP_CODEC.codec();

    @Override
    public RequirementType getType() {
        return AscensionRequirementTypes.REALM.get();
    }

    /** True if {@code source} currently stands at or beyond this requirement on its {@link #path}. */
    public boolean test(OriginSource source) {
        // A null source, or a source that does not hold the path, fails the requirement.
        PathInstance<?> instance = source == null ? null : AscensionOriginSourceHelper.getPathInstance(source, path);
        if (instance == null) return false;
        Realm realm = instance.getCurrentRealm();
        // A negative current major realm on the path counts as not reached, whatever the required
        // values are.
        if (realm.majorRealm() < 0) return false;
        // Major realm decides first, and minor realm decides only on a tie. For example, a
        // requirement of 2/3 passes at 3/0 and at 2/3, but fails at 2/2.
        return realm.majorRealm() > majorRealm
                || realm.majorRealm() == majorRealm && realm.minorRealm() >= minorRealm;
    }
}
