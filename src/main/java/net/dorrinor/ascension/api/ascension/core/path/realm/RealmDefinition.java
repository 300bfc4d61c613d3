package net.dorrinor.ascension.api.ascension.core.path.realm;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Description of a realm: its display name, maximum progression, and the
 * tribulation that crosses it.
 */
public interface RealmDefinition {
    Component getName();

    /**
     * May be null, so callers must handle a realm that has no tribulation.
     */
    @Nullable Identifier getTribulationId();

    double getMaxProgression();

    /**
     * AUTO unless an implementation overrides it.
     */
    default TribulationMode getTribulationMode() {
        return TribulationMode.AUTO;
    }
}
