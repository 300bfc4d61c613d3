package net.dorrinor.ascension.api.ascension.core.qi_coating;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.dorrinor.ascension.api.ascension.core.CoreRegistries;

/// A single qi coating.
public record QiCoating(Identifier id, QiCoatingDefinition definition) {
    /// Gets a qi coating from the registry
    public static QiCoating byId(Identifier id, RegistryAccess registryAccess) {
        // A definition missing from the registry ends in null, not an exception. Callers must
        // check for it.
        QiCoatingDefinition definition = CoreRegistries.safeAccess(CoreRegistries.QI_COATING_REGISTRY, id, registryAccess);
        if (definition == null) {
            return null;
        }

        return new QiCoating(id, definition);
    }

    /// Does the coating cover the whole body (body and whole-skin coatings).
    public boolean wholeBody() {
        // HANDS and WEAPON coverage never count as whole body.
        return definition.coverage() == QiCoatingDefinition.Coverage.BODY
                || definition.coverage() == QiCoatingDefinition.Coverage.WHOLE_SKIN;
    }

    /// Does the coating show on the face and chest (whole-skin coatings only).
    public boolean coversHeadAndTorso() {
        return definition.coverage() == QiCoatingDefinition.Coverage.WHOLE_SKIN;
    }

    /// Is the coating a sword-like coating.
    public boolean swordQi() {
        return definition.coverage() == QiCoatingDefinition.Coverage.WEAPON;
    }

    /// The grow time of the coating, in milliseconds.
    public long growMillis() {
        return definition.growMillis();
    }

    /// Does the coating have a grow time?
    public boolean grows() {
        // The codec limits growMillis to 0..60000, so only 0 means no growth.
        return definition.growMillis() > 0;
    }

    /// Does the coating echo?
    public boolean echoes() {
        return definition.echoes();
    }

    /// If the coating can react with some triggers.
    public boolean reacts() {
        return !definition.reactsTo().isEmpty();
    }

    /// If the coating reacts to the given trigger.
    public boolean reactsTo(QiCoatingDefinition.Reaction reaction) {
        return definition.reactsTo().contains(reaction);
    }

    /// Check if a coating has certain kinds of effects.
    public boolean hasEffect(Identifier effectType) {
        return definition.effects().contains(effectType);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashing use only the id. Two coatings with the same id but different
        // definitions are equal.
        return obj instanceof QiCoating coating && coating.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
