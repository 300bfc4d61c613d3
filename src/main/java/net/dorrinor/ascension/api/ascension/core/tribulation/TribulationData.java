package net.dorrinor.ascension.api.ascension.core.tribulation;

import java.util.UUID;

import net.dorrinor.ascension.api.ascension.datapack.tribulation.TribulationType;

/**
 * Common interface implemented by every state record of a
 * {@link Tribulation}.
 *
 * <ul>
 *   <li>it always carries a UUID,</li>
 *   <li>it can expose itself as a tribulation type, and</li>
 *   <li>it can be stored/loaded through the type's data codec.</li>
 * </ul>
 */
public interface TribulationData {
    /**
     * @return the UUID associated with this tribulation data
     */
    UUID getUUID();

    /**
     * @return the type of this tribulation data
     */
    TribulationType<?> getType();
}
