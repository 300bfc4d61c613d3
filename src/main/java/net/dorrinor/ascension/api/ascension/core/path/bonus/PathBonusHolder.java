/*
 * Tracks an entity's bonus values per category and path, with one double value container for each
 * pair. Containers are created at 0 on first write through getPathBonusContainer and the add
 * methods. Reads through getPathBonus and removals leave the map untouched. MODIFIER_CODEC turns
 * the nested datapack map into flat PathBonus keys and back.
 */
package net.dorrinor.ascension.api.ascension.core.path.bonus;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.dorrinor.zenithlib.value_containers.typed.Modifier;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainer;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainerCodecHelper;

import org.jspecify.annotations.Nullable;

/**
 * An entity's path bonuses: one value container per category and path, each starting at 0. Kept as
 * a data attachment of the entity (CoreAttachments.PATH_BONUS_HOLDER). Arguments go category first,
 * then path, as every caller passes them.
 */
public class PathBonusHolder implements PathBonusProvider {

    /**
     * Datapack form: {"<category>": {"<path>": <modifiers>}}.
     */
    public static final Codec<Map<PathBonus, ModifierHolder<Double>>> MODIFIER_CODEC = Codec
            .unboundedMap(Identifier.CODEC, ValueContainerCodecHelper.containersCodec(Codec.DOUBLE))
            .xmap(PathBonusHolder::flatten, PathBonusHolder::nest);

    /**
     * Insertion order is kept, so getAllPathBonuses lists bonuses in the order they were first
     * created.
     */
    private final Map<PathBonus, ValueContainer<Double>> bonuses = new LinkedHashMap<>();

    private static Map<PathBonus, ModifierHolder<Double>> flatten(Map<Identifier, Map<Identifier, ModifierHolder<Double>>> nested) {
        Map<PathBonus, ModifierHolder<Double>> map = new LinkedHashMap<>();
        // For example, {"a": {"p": h}} becomes PathBonus(a, p) mapped to h.
        nested.forEach((category, paths) -> paths.forEach((path, holder) -> map.put(new PathBonus(category, path), holder)));
        return map;
    }

    private static Map<Identifier, Map<Identifier, ModifierHolder<Double>>> nest(Map<PathBonus, ModifierHolder<Double>> flat) {
        Map<Identifier, Map<Identifier, ModifierHolder<Double>>> map = new LinkedHashMap<>();
        // Inverse of flatten; category and path order follow the flat map's iteration.
        flat.forEach((bonus, holder) -> map.computeIfAbsent(bonus.category(), ignored -> new LinkedHashMap<>()).put(bonus.path(), holder));
        return map;
    }

    /**
     * The container, or null when nothing was ever added to this bonus.
     */
    public @Nullable ValueContainer<Double> getExistingContainer(Identifier category, Identifier path) {
        return bonuses.get(new PathBonus(category, path));
    }

    @Override
    public ValueContainer<Double> getPathBonusContainer(Identifier category, Identifier path) {
        // Even a plain read through this method creates and keeps a container at 0, which then
        // shows up in getAllPathBonuses.
        return bonuses.computeIfAbsent(new PathBonus(category, path), ignored -> ValueContainer.ofDouble(0.0D));
    }

    @Override
    public double getPathBonus(Identifier category, Identifier path) {
        ValueContainer<Double> container = bonuses.get(new PathBonus(category, path));
        // Does not create a container: an unknown pair reads as 0.
        return container == null ? 0.0D : container.getValue();
    }

    public void addFlatModifier(Identifier category, Identifier path, Modifier<Double> modifier) {
        // Creates the container first when needed, so the modifier always has a place to go.
        getPathBonusContainer(category, path).addFlatModifier(modifier);
    }

    public void addMultiplierModifier(Identifier category, Identifier path, Modifier<Double> modifier) {
        getPathBonusContainer(category, path).addMultiplierModifier(modifier);
    }

    public void removeModifier(Identifier category, Identifier path, Identifier id) {
        ValueContainer<Double> container = bonuses.get(new PathBonus(category, path));
        // Unknown pairs are ignored, so no empty container is made.
        if (container != null) container.removeModifier(id);
    }

    @Override
    public Collection<PathBonus> getAllPathBonuses() {
        // Returns a snapshot copy of the keys, in insertion order.
        return List.copyOf(bonuses.keySet());
    }

    @Override
    public Collection<Identifier> getAllPathBonusesInCategory(Identifier categoryId) {
        List<Identifier> paths = new ArrayList<>();
        // Linear scan over every bonus; a category with no bonuses gives an empty list.
        for (PathBonus bonus : bonuses.keySet()) if (bonus.category().equals(categoryId)) paths.add(bonus.path());
        return paths;
    }
}
