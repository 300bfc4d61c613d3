// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

/** The attributes an entity type has, with their base values. */
public record AttributeSupplier(Map<Holder<Attribute>, Double> defaults) {
    public static Builder builder() { return new Builder(); }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double value = defaults.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return value;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) { return defaults.containsKey(attribute); }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> defaults = new LinkedHashMap<>();

        public Builder() { }

        public Builder(AttributeSupplier from) { defaults.putAll(from.defaults()); }

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double value) { defaults.put(attribute, value); return this; }

        public boolean hasAttribute(Holder<Attribute> attribute) { return defaults.containsKey(attribute); }

        public AttributeSupplier build() { return new AttributeSupplier(Map.copyOf(defaults)); }
    }
}
