/*
 * Names the two ways a full minor realm can proceed.
 */
package net.dorrinor.ascension.impl.core.path.realms;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * What happens when progress on a minor realm is full: INSTANT breaks through at once (or starts an
 * AUTO tribulation), NONE waits for something else (a command, a manual tribulation) to do it.
 */
public enum BreakthroughBehaviour implements StringRepresentable {
    INSTANT("instant"),
    NONE("none");

    /**
     * fromEnum matches data strings against getSerializedName, so "instant" and "none" are the
     * accepted values.
     */
    public static final Codec<BreakthroughBehaviour> CODEC = StringRepresentable.fromEnum(BreakthroughBehaviour::values);

    private final String serializedName;

    BreakthroughBehaviour(String serializedName) {this.serializedName = serializedName;}

    @Override
    public String getSerializedName() {return serializedName;}
}
