/*
 * Produces the refusal message used as the single gate for acquiring a definition. A connection
 * failure is reported with its own message, while any failure of the definition's own requirements
 * shares one translatable message.
 */
package net.dorrinor.ascension.impl.core.connection;

import net.minecraft.network.chat.Component;
import net.dorrinor.ascension.api.ascension.core.bloodline.Bloodline;
import net.dorrinor.ascension.api.ascension.core.physique.Physique;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.core.technique.Technique;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

import org.jspecify.annotations.Nullable;

/**
 * Whether a source may take up a technique, bloodline or physique: its connection requirements
 * first, then its own requirements.
 */
public final class AcquisitionRequirements {
    private AcquisitionRequirements() {}

    /** Why the source may not take up the definition, or null when it may. */
    public static @Nullable Component refusal(OriginSource source, Object definition) {
        // A connection failure returns at once, before the definition's own requirements are
        // tested.
        if (definition instanceof Connected connected) {
            Component message = connected.connections().failureMessage(source, source.getRegistryAccess());
            if (message != null) return message;
        }
        RequirementHolder requirements = switch (definition) {
            case Technique<?> technique -> technique.requirements();
            case Bloodline<?> bloodline -> bloodline.requirements();
            case Physique<?> physique -> physique.requirements();
            // Any other kind of object has no requirements of its own, so only its connections can
            // refuse it.
            default -> RequirementHolder.EMPTY;
        };
        // Every unmet own requirement gives the same "ascension.requirements.unmet" message,
        // whichever requirement failed.
        return requirements.test(source) ? null : Component.translatable("ascension.requirements.unmet");
    }
}
