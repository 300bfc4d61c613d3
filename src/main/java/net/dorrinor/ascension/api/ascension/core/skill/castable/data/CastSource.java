/*
 * Lists the origins a skill cast can have, including none.
 */
package net.dorrinor.ascension.api.ascension.core.skill.castable.data;

public enum CastSource {
    PAYER,
    ITEM,
    COMMAND,
    NONE
}
