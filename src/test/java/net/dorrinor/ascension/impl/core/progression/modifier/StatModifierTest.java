/*
 * Checks the path from data to a stat: modifier lists are parsed from JSON into holders, and
 * ModifierConflictAction writes them onto a ValueContainer through ModifierSlot adapters, then
 * takes them off again. The sign argument chooses between adding and removing, and the string
 * argument ends up in the modifier id.
 */
package net.dorrinor.ascension.impl.core.progression.modifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.dorrinor.zenithlib.stats.ZenithStatHelper;
import net.dorrinor.zenithlib.value_containers.typed.Modifier;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainer;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainerCodecHelper;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

/** Stat modifiers read from data, composed onto a value container and taken back. */
class StatModifierTest {
    private static final Identifier STRENGTH = Identifier.fromNamespaceAndPath("zenithlib", "strength");

    /**
     * Adapts the container's flat-modifier get, has, add and remove calls into the slot that
     * conflict actions write through; the multiplier version below differs only in its get and
     * add.
     */
    private static ModifierSlot<Double> flatSlot(ValueContainer<Double> c) {
        return ModifierSlot.ofDoubles(c::getFlatModifier, c::hasModifier, c::addFlatModifier, c::removeModifier);
    }

    private static ModifierSlot<Double> multiplierSlot(ValueContainer<Double> c) {
        return ModifierSlot.ofDoubles(c::getMultiplierModifier, c::hasModifier, c::addMultiplierModifier, c::removeModifier);
    }

    @Test
    void dataModifiersChangeTheStatAndComeBackOff() {
        String json = """
                {"zenithlib:strength": {"flat": [{"id": "ascension:core", "value": 5}],
                                        "multiplier": [{"id": "ascension:core_pct", "value": 0.5}]}}""";
        Map<Identifier, ModifierHolder<Double>> stats = ValueContainerCodecHelper.containersCodec(Codec.DOUBLE)
                .parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
        // Fails early if the stat named in the JSON is not registered, before any values are
        // compared.
        assertNotNull(ZenithStatHelper.stat(STRENGTH));
        ModifierHolder<Double> holder = stats.get(STRENGTH);
        ValueContainer<Double> strength = ValueContainer.ofDouble(10);

        // Sign 1 adds both lists with the string core; the assertion below shows the flat id
        // ascension:core stored as ascension:core_core.
        ModifierConflictAction.SALT.applyAll(holder, flatSlot(strength), multiplierSlot(strength),
                UnaryOperator.identity(), UnaryOperator.identity(), 1, "core");
        assertEquals(22.5, strength.getValue(), 1e-9); // (10 + 5) * 1.5
        assertNotNull(strength.getFlatModifier(Identifier.fromNamespaceAndPath("ascension", "core_core")));

        // The same call with sign -1 takes both modifiers off, so the base 10 returns and no flat
        // modifier is left.
        ModifierConflictAction.SALT.applyAll(holder, flatSlot(strength), multiplierSlot(strength),
                UnaryOperator.identity(), UnaryOperator.identity(), -1, "core");
        assertEquals(10, strength.getValue(), 1e-9);
        assertTrue(strength.getFlatModifiers().isEmpty());
    }

    @Test
    void mergeSumsAndRemovesAtZero() {
        ValueContainer<Double> c = ValueContainer.ofDouble(0);
        Identifier id = Identifier.fromNamespaceAndPath("ascension", "x");
        // MERGE on a repeated id adds the values: 3 then 2 gives 5. Taking 5 off with sign -1
        // leaves 0, and the modifier is then removed outright rather than kept at zero.
        ModifierConflictAction.MERGE.apply(flatSlot(c), Modifier.flat(id, 0, 3.0), 1, "");
        ModifierConflictAction.MERGE.apply(flatSlot(c), Modifier.flat(id, 0, 2.0), 1, "");
        assertEquals(5, c.getValue(), 1e-9);
        ModifierConflictAction.MERGE.apply(flatSlot(c), Modifier.flat(id, 0, 5.0), -1, "");
        assertFalse(c.hasModifier(id));
        assertNull(c.getFlatModifier(id));
    }

}
