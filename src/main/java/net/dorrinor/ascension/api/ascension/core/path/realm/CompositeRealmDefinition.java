package net.dorrinor.ascension.api.ascension.core.path.realm;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * As a RealmDefinition it also keeps the single name, tribulation id and maximum progression,
 * alongside the per-index getters.
 */
public interface CompositeRealmDefinition extends RealmDefinition {

    /**
     * Names the composite realm at this index, as distinct from getMinorRealmName for a minor
     * realm.
     */
    Component getCompositeRealmName(int realm);

    /**
     * Returns the display name for the given minor component-index {@code realm}.
     *
     * @param realm the minor component-index realm
     * @return the display name for the minor realm
     */
    Component getMinorRealmName(int realm);

    /**
     * Returns the tribulation identifier for the given minor component-index
     * {@code realm}.
     *
     * @param realm the minor component-index realm
     * @return the tribulation identifier for the minor realm
     */
    Identifier getRealmTribulationId(int realm);

    /**
     * Returns the {@link TribulationMode} for the given minor component-index
     * {@code realm}. Defaults to {@link TribulationMode#AUTO}.
     *
     * @param realm the minor component-index realm
     * @return the tribulation mode for the minor realm
     */
    default TribulationMode getRealmTribulationMode(int realm) {
        // Every minor realm is AUTO unless an implementation overrides this. The value does not
        // depend on getTribulationMode().
        return TribulationMode.AUTO;
    }

    /**
     * Returns the maximum progress for the given minor component-index
     * {@code realm} within this composite realm.
     *
     * @param realm the minor component-index realm
     * @return the maximum progress for the minor realm
     */
    double getMaxProgress(int realm);

    /**
     * Returns the realm definition registered at the given {@code realm}.
     */
    RealmDefinition realmDefinition(int realm);

    int getMaxRealm();
}
