package net.dorrinor.ascension.api.ascension.core.path.bonus;

import java.util.Collection;

import net.minecraft.resources.Identifier;
import net.dorrinor.zenithlib.value_containers.typed.ValueContainer;

/**
 * Provides access to {@link PathBonus} instances and their
 * {@link ValueContainer ValueContainers}.
 */
public interface PathBonusProvider {
    /**
     * Returns the value container for a specified {@link PathBonus Path bonus} within a
     * specified Path.
     *
     * @param pathId the ID of the Path which the bonus belongs to
     * @param bonusId the ID of the Path bonus
     * @return the value container
     */
    ValueContainer<Double> getPathBonusContainer(Identifier pathId, Identifier bonusId);

    /**
     * Returns the value of a specified {@link PathBonus Path bonus} within a
     * specified Path.
     *
     * @param pathId the ID of the Path which the bonus belongs to
     * @param bonusId the ID of the Path bonus
     * @return the bonus value
     */
    double getPathBonus(Identifier pathId, Identifier bonusId);

    /**
     * Returns a collection of all {@link PathBonus PathBonuses}.
     */
    Collection<PathBonus> getAllPathBonuses();

    /**
     * Returns the identifiers of all {@link PathBonus PathBonuses} in the specified category.
     */
    Collection<Identifier> getAllPathBonusesInCategory(Identifier categoryId);

}
