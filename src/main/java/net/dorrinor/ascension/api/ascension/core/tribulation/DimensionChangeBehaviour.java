package net.dorrinor.ascension.api.ascension.core.tribulation;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * What a running {@link TribulationInstance} does when the
 * entity it is targeting teleports to a different dimension.
 */
public enum DimensionChangeBehaviour implements StringRepresentable {
    /** Stay in place (does not follow the entity) **/
    STAY("stay"),

    /** Move with the entity **/
    FOLLOW("follow"),

    /** Fail immediately **/
    FAIL("fail");

    /** Serialization codec. */
    public static final Codec<DimensionChangeBehaviour> CODEC =
            StringRepresentable.fromEnum(DimensionChangeBehaviour::values);
    /**
     * This string is what CODEC reads and writes, so changing it breaks any value already stored
     * under the old name.
     */
    private final String name;

    DimensionChangeBehaviour(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return this.name;
    }
}
