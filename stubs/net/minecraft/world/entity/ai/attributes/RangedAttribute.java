// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.RangedAttribute (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

/** An attribute whose value is kept between a minimum and a maximum. */
public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    /**
     * Nothing checks min ≤ default ≤ max here; Minecraft's constructor throws.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.minValue = min;
        this.maxValue = max;
    }

    public double getMinValue() { return minValue; }
    public double getMaxValue() { return maxValue; }
    @Override public double sanitizeValue(double value) { return Double.isNaN(value) ? minValue : Math.clamp(value, minValue, maxValue); }
}
