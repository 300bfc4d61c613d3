/*
 * Data-driven physiques that carry no per-holder data. When one is added, onAdded applies its stat
 * and path-bonus modifiers, salted with the physique id, and grants its skills with the physique
 * id as owner. onRemoved does the same steps in mirror order. Both return the paths the physique
 * unlocks. Entity hooks do nothing, so all effects go through the OriginSource.
 */
package net.dorrinor.ascension.impl.core.physique;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonus;
import net.dorrinor.ascension.api.ascension.core.physique.Physique;
import net.dorrinor.ascension.api.ascension.core.physique.PhysiqueInstance;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.impl.core.progression.ProgressionModifiers;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;

import org.jspecify.annotations.Nullable;

/**
 * What the data-driven physiques share: while held they give their stats, path bonuses and skills
 * (owned by the physique's id), and unlock their paths.
 */
public interface SimplePhysique extends Physique<EmptyPhysiqueData> {

    Component name();

    Component description();

    @Override
    List<Identifier> unlockedPaths();

    List<Identifier> skills();

    /**
     * Keyed by stat id and applied through ProgressionModifiers.applyStats with the same salt on
     * add and on remove, so removal targets the entries that adding created.
     */
    Map<Identifier, ModifierHolder<Double>> statModifiers();

    Map<PathBonus, ModifierHolder<Double>> pathBonusModifiers();

    /**
     * Data is ignored, so a null EmptyPhysiqueData is fine and every holder sees the same name.
     */
    @Override default Component getName(@Nullable EmptyPhysiqueData data) { return name(); }
    @Override default Component getDescription(@Nullable EmptyPhysiqueData data) { return description(); }

    /** Modifiers, then skills; onRemoved undoes them in reverse. */
    @Override
    default Collection<Identifier> onAdded(OriginSource source, PhysiqueInstance<EmptyPhysiqueData> instance) {
        // UP goes first, so the stats and bonuses are in place before the skills are granted.
        applyModifiers(source, instance, ProgressDirection.UP);
        // The owner is the physique id, which lets removeSkill in onRemoved take back exactly
        // these grants and no copy of the same skill granted by another owner.
        for (Identifier skill : skills()) AscensionOriginSourceHelper.addSkill(source, skill, instance.getPhysiqueId());
        // onRemoved returns the same list, so the caller gets the same path set on add and on
        // remove.
        return unlockedPaths();
    }

    @Override
    default Collection<Identifier> onRemoved(OriginSource source, PhysiqueInstance<EmptyPhysiqueData> instance) {
        // Skills come off before the modifiers are reversed, mirroring onAdded.
        for (Identifier skill : skills()) AscensionOriginSourceHelper.removeSkill(source, skill, instance.getPhysiqueId());
        applyModifiers(source, instance, ProgressDirection.DOWN);
        return unlockedPaths();
    }

    private void applyModifiers(OriginSource source, PhysiqueInstance<EmptyPhysiqueData> instance, ProgressDirection direction) {
        // Salted with the physique id, so two physiques naming the same modifier id stay apart.
        String salt = instance.getPhysiqueId().toString();
        // Identity passes the modifier data through unchanged. The direction value picks applying
        // or reversing.
        ProgressionModifiers.applyStats(source, statModifiers(), ModifierConflictAction.SALT, UnaryOperator.identity(), direction.value, salt);
        ProgressionModifiers.applyPathBonuses(source, pathBonusModifiers(), ModifierConflictAction.SALT, UnaryOperator.identity(), direction.value, salt);
    }

    /**
     * Nothing is attached to the living entity, so there is nothing to undo here either.
     */
    @Override default void applyToEntity(LivingEntity entity, PhysiqueInstance<EmptyPhysiqueData> instance) {}
    @Override default void removeFromEntity(LivingEntity entity, PhysiqueInstance<EmptyPhysiqueData> instance) {}

    /**
     * Every holder gets a fresh empty data object, and all share EmptyPhysiqueData's static
     * handlers.
     */
    @Override default EmptyPhysiqueData newData(RegistryAccess access) { return new EmptyPhysiqueData(); }
    @Override default SerializerHandler<EmptyPhysiqueData> serializerHandler() { return EmptyPhysiqueData.SERIALIZER_HANDLER; }
    @Override default SyncHandler<EmptyPhysiqueData> syncHandler() { return EmptyPhysiqueData.SYNC_HANDLER; }
}
