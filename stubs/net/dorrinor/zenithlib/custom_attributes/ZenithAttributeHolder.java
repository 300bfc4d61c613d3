// Stand-in for the maker's library net.dorrinor.zenithlib.custom_attributes.ZenithAttributeHolder (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.custom_attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import org.jspecify.annotations.Nullable;

/** Attributes an entity holds beside its own attribute map (for attributes its type doesn't have). */
public class ZenithAttributeHolder {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.containsKey(attribute);
    }

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    /** The instance for this attribute, made at its default value when first asked for. */
    public AttributeInstance addAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }
}
