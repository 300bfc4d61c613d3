/*
 * Two tribulation modes; realm definitions return AUTO unless overridden, and each mode serialises
 * as its lowercase name.
 */
package net.dorrinor.ascension.api.ascension.core.path.realm;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum TribulationMode implements StringRepresentable {
    AUTO("auto"),
    MANUAL("manual");
    /**
     * The codec reads and writes getSerializedName values, not constant names.
     */
    public static final Codec<TribulationMode> CODEC = StringRepresentable.fromEnum(TribulationMode::values);

    private final String serializedName;
    TribulationMode(String serializedName) {this.serializedName = serializedName;}

    @Override
    public String getSerializedName() {return serializedName;}
}
