// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import org.jetbrains.annotations.Nullable;

/** An entity's attributes: one instance per attribute of its supplier. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();

    /**
     * This map builds every instance at once; Minecraft's map creates each one on first lookup
     * from its supplier.
     */
    public AttributeMap(AttributeSupplier supplier) {
        supplier.defaults().forEach((attribute, base) -> {
            AttributeInstance instance = new AttributeInstance(attribute);
            instance.setBaseValue(base);
            attributes.put(attribute, instance);
        });
    }

    @Nullable public AttributeInstance getInstance(Holder<Attribute> attribute) { return attributes.get(attribute); }
    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.containsKey(attribute); }
    public boolean hasModifier(Holder<Attribute> attribute, net.minecraft.resources.Identifier id) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null && instance.hasModifier(id);
    }
    public double getValue(Holder<Attribute> attribute) { return require(attribute).getValue(); }
    public double getBaseValue(Holder<Attribute> attribute) { return require(attribute).getBaseValue(); }
    public Collection<AttributeInstance> getAttributes() { return attributes.values(); }

    private AttributeInstance require(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance;
    }
}
