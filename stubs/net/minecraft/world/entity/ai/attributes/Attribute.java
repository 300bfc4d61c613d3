// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

/** An attribute kind: its name key and default value. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }
    public String getDescriptionId() { return descriptionId; }
    public double sanitizeValue(double value) { return value; }
}
