// Stand-in for the maker's library net.dorrinor.zenithlib.value_containers.typed.ValueContainerCodecHelper (the library can't be had here): written from the mod's calls.
package net.dorrinor.zenithlib.value_containers.typed;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

/**
 * Data form of modifiers, keyed by the value they change:
 * <pre>{"zenithlib:strength": {"flat": [{"id": "ascension:core", "value": 5}],
 *                              "multiplier": [{"id": "ascension:core", "value": 0.1, "group": 0, "operation_group": 0}]}}</pre>
 * {@code flat} and {@code multiplier} default to empty, {@code group} and {@code operation_group} to 0;
 * a multiplier of 0.1 means +10%.
 */
public final class ValueContainerCodecHelper {
    private ValueContainerCodecHelper() {
    }

    public static <T extends Number> Codec<Modifier<T>> modifierCodec(Modifier.Type type, Codec<T> valueCodec) {
        return RecordCodecBuilder.create(instance -> instance.group(
                Identifier.CODEC.fieldOf("id").forGetter(Modifier::id),
                valueCodec.fieldOf("value").forGetter(Modifier::value),
                Codec.INT.optionalFieldOf("group", 0).forGetter(Modifier::group),
                Codec.INT.optionalFieldOf("operation_group", 0).forGetter(Modifier::operationGroup)
        ).apply(instance, (id, value, group, operationGroup) -> new Modifier<>(type, id, group, operationGroup, value)));
    }

    public static <T extends Number> Codec<ModifierHolder<T>> holderCodec(Codec<T> valueCodec) {
        return RecordCodecBuilder.create(instance -> instance.group(
                modifierCodec(Modifier.Type.FLAT, valueCodec).listOf().optionalFieldOf("flat", List.of()).forGetter(ModifierHolder::flat),
                modifierCodec(Modifier.Type.MULTIPLIER, Codec.DOUBLE).listOf().optionalFieldOf("multiplier", List.of()).forGetter(ModifierHolder::multiplier)
        ).apply(instance, ModifierHolder::new));
    }

    public static <T extends Number> Codec<Map<Identifier, ModifierHolder<T>>> containersCodec(Codec<T> valueCodec) {
        return Codec.unboundedMap(Identifier.CODEC, holderCodec(valueCodec));
    }
}
