/*
 * Describes what a medicinal effect does when consumed: the action name picks the branch
 * MedicinalEffectApplicator runs, scale multiplies potency, and the optional identifiers name a
 * mob effect, skill effect or cultivation path. Building a value, including through CODEC, runs
 * the compact constructor's checks.
 */
package net.dorrinor.ascension.api.ascension.core.alchemy.medicinal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public record MedicinalEffectAction(
        String action,
        double scale,
        Optional<Identifier> status,
        Optional<Identifier> effect,
        Optional<Identifier> path
) {
    /**
     * Absent scale defaults to 1.0, and absent identifiers decode as empty Optionals.
     */
    public static final Codec<MedicinalEffectAction> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("action").forGetter(MedicinalEffectAction::action),
            Codec.DOUBLE.optionalFieldOf("scale", 1.0D).forGetter(MedicinalEffectAction::scale),
            Identifier.CODEC.optionalFieldOf("status").forGetter(MedicinalEffectAction::status),
            Identifier.CODEC.optionalFieldOf("effect").forGetter(MedicinalEffectAction::effect),
            Identifier.CODEC.optionalFieldOf("path").forGetter(MedicinalEffectAction::path)
    ).apply(instance, MedicinalEffectAction::new));

    public MedicinalEffectAction {
        // Only these eleven action names are accepted, and any other name throws
        // IllegalArgumentException.
        if (!Set.of(
                "health",
                "qi",
                "stamina",
                "damage",
                "status",
                "cleanse",
                "skill_effect",
                "food",
                "cultivation",
                "reinforcement",
                "purify_impurities"
        ).contains(action)) {
            throw new IllegalArgumentException("Unknown medicinal action: " + action);
        }
        // Scale is kept within 0 to 10, and a non-finite scale becomes 1.0.
        scale = Double.isFinite(scale) ? Mth.clamp(scale, 0.0D, 10.0D) : 1.0D;
        // Null Optionals are replaced with empty ones, so a null identifier is caught by the
        // requirement checks below and callers need no null tests.
        status = status == null ? Optional.empty() : status;
        effect = effect == null ? Optional.empty() : effect;
        path = path == null ? Optional.empty() : path;
        // The status, cultivation and skill_effect actions each need their own identifier. Without
        // it their branch in the applicator would have no target.
        if (action.equals("status") && status.isEmpty()) {
            throw new IllegalArgumentException("Status medicinal actions require a status identifier");
        }
        if (action.equals("cultivation") && path.isEmpty()) {
            throw new IllegalArgumentException("Cultivation medicinal actions require a path identifier");
        }
        if (action.equals("skill_effect") && effect.isEmpty()) {
            throw new IllegalArgumentException("Skill effect medicinal actions require an effect identifier");
        }
    }
}
