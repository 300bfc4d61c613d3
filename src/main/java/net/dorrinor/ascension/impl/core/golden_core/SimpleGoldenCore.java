/*
 * Holds the name, description, skills, stat and path-bonus modifiers, action lists and
 * requirements of a data-driven golden core, and applies them to an origin source. onAdded applies
 * the modifiers with UP, adds each skill under the instance's context id, then runs the on-added
 * actions; onRemoved undoes these steps in reverse order with DOWN. onRealmChange walks the realm
 * action listeners, resolving conditions and actions through the source's registry access and
 * using the realm-specific overloads when the resolved object is a realm-change type. Per-instance
 * data is always an EmptyGoldenCoreData, so nothing is saved or synced.
 */
package net.dorrinor.ascension.impl.core.golden_core;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCore;
import net.dorrinor.ascension.api.ascension.core.golden_core.GoldenCoreInstance;
import net.dorrinor.ascension.api.ascension.core.path.PathInstance;
import net.dorrinor.ascension.api.ascension.core.path.bonus.PathBonus;
import net.dorrinor.ascension.api.ascension.core.path.realm.Realm;
import net.dorrinor.ascension.api.ascension.core.path.realm.realm_change.RealmChangeAction;
import net.dorrinor.ascension.api.ascension.core.path.realm.realm_change.RealmChangeActionCondition;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressAction;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionCondition;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionConditionReference;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionHolder;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionList;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressActionReference;
import net.dorrinor.ascension.api.ascension.core.progression.ProgressDirection;
import net.dorrinor.ascension.api.ascension.core.requirement.RequirementHolder;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.ascension.datapack.golden_core.GoldenCoreType;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;
import net.dorrinor.ascension.api.tooltip.AscensionItemTooltipDefinition;
import net.dorrinor.ascension.impl.core.progression.ProgressionModifiers;
import net.dorrinor.ascension.impl.core.progression.modifier.ModifierConflictAction;
import net.dorrinor.ascension.impl.datapack.golden_core.AscensionGoldenCoreTypes;
import net.dorrinor.zenithlib.value_containers.typed.ModifierHolder;

import org.jspecify.annotations.Nullable;

/**
 * Data-driven golden core: applies cultivation modifiers and skills while equipped and
 * runs its realm actions when a path's realm changes.
 */
public record SimpleGoldenCore(
        Component name,
        Component description,
        List<Identifier> skills,
        Map<Identifier, ModifierHolder<Double>> statModifiers,
        Map<PathBonus, ModifierHolder<Double>> pathBonusModifiers,
        ProgressActionList onAddedActions,
        ProgressActionHolder realmActions,
        Optional<AscensionItemTooltipDefinition> itemTooltip,
        RequirementHolder requirements
) implements GoldenCore<EmptyGoldenCoreData> {

    /**
     * Fallback for a null realmActions: it has no listeners, so onRealmChange loops over nothing;
     * its UUID is drawn once, when the class loads.
     */
    public static final ProgressActionHolder EMPTY_REALM_ACTIONS =
            new ProgressActionHolder(UUID.randomUUID(), List.of());

    /**
     * Replaces null in the four optional components with empty defaults so the methods below can
     * call them without null checks; name, description, skills and the two modifier maps are not
     * defaulted.
     */
    public SimpleGoldenCore {
        onAddedActions = onAddedActions == null ? ProgressActionList.EMPTY : onAddedActions;
        realmActions = realmActions == null ? EMPTY_REALM_ACTIONS : realmActions;
        itemTooltip = itemTooltip == null ? Optional.empty() : itemTooltip;
        requirements = requirements == null ? RequirementHolder.EMPTY : requirements;
    }

    @Override
    public GoldenCoreType getType() {
        return AscensionGoldenCoreTypes.SIMPLE_GOLDEN_CORE_TYPE.get();
    }

    @Override
    public Component getName(@Nullable EmptyGoldenCoreData data) {
        return name;
    }

    @Override
    public Component getDescription(@Nullable EmptyGoldenCoreData data) {
        return description;
    }

    /**
     * Order matters: modifiers first, then skills, then actions, which onRemoved reverses.
     */
    @Override
    public void onAdded(
            OriginSource source,
            GoldenCoreInstance<EmptyGoldenCoreData> instance
    ) {
        this.applyModifiers(source, instance, ProgressDirection.UP);

        for (Identifier skill : this.skills) {
            AscensionOriginSourceHelper.addSkill(source, skill, instance.contextId());
        }

        // The instance id string serves as the salt, the same one applyModifiers uses.
        this.onAddedActions.run(
                source,
                instance.contextId(),
                instance.getData(),
                ProgressDirection.UP,
                instance.getId().toString()
        );
    }

    /**
     * Mirrors onAdded in reverse: actions run with DOWN first, then skills are removed, then
     * modifiers are taken back, so each step is undone only after everything added after it is
     * gone.
     */
    @Override
    public void onRemoved(
            OriginSource source,
            GoldenCoreInstance<EmptyGoldenCoreData> instance
    ) {
        this.onAddedActions.run(
                source,
                instance.contextId(),
                instance.getData(),
                ProgressDirection.DOWN,
                instance.getId().toString()
        );

        for (Identifier skill : this.skills) {
            AscensionOriginSourceHelper.removeSkill(source, skill, instance.contextId());
        }

        this.applyModifiers(source, instance, ProgressDirection.DOWN);
    }

    /**
     * onAdded and onRemoved call this with the same maps and the same salt, differing only in
     * direction; the identity operator passes each modifier value through unchanged.
     */
    private void applyModifiers(
            OriginSource source,
            GoldenCoreInstance<EmptyGoldenCoreData> instance,
            ProgressDirection direction
    ) {
        // With the SALT conflict action, the instance id keeps two equipped instances of the same
        // core from sharing one modifier entry.
        String salt = instance.getId().toString();

        ProgressionModifiers.applyStats(
                source,
                this.statModifiers,
                ModifierConflictAction.SALT,
                UnaryOperator.identity(),
                direction.value,
                salt
        );
        ProgressionModifiers.applyPathBonuses(
                source,
                this.pathBonusModifiers,
                ModifierConflictAction.SALT,
                UnaryOperator.identity(),
                direction.value,
                salt
        );
    }

    /**
     * Runs every listener of realmActions whose condition passes for this realm change, in
     * listener order, then every action of that listener in list order.
     */
    @Override
    public void onRealmChange(
            OriginSource source,
            GoldenCoreInstance<EmptyGoldenCoreData> instance,
            PathInstance<?> path,
            Realm realm,
            ProgressDirection direction
    ) {
        RegistryAccess access = source.getRegistryAccess();
        // Salt joins the instance id, an underscore and the realm's own salt, so the same instance
        // gets a different salt for each realm it reaches.
        String salt = instance.getId() + "_" + realm.asSalt();

        for (Pair<ProgressActionConditionReference, List<ProgressActionReference>> listener :
                this.realmActions.listeners()) {
            // A condition that cannot be resolved from the registry skips the whole listener, and
            // its actions never run.
            ProgressActionCondition condition = listener.getFirst().resolve(access);
            if (condition == null) continue;

            boolean passed;
            // Realm-change conditions are tested against the core's own path and the realm's major
            // and minor numbers; any other condition gets the context id and the salt instead.
            if (condition instanceof RealmChangeActionCondition realmCondition) {
                passed = realmCondition.test(
                        source,
                        instance.getPath(),
                        path,
                        realm.majorRealm(),
                        realm.minorRealm(),
                        direction
                );
            } else {
                passed = condition.test(source, instance.contextId(), path, direction, salt);
            }

            if (!passed) continue;

            for (ProgressActionReference reference : listener.getSecond()) {
                ProgressAction action = reference.resolve(access);
                // An unresolved action is skipped alone; the other actions of the same listener
                // still run.
                if (action == null) continue;

                // Same split as for conditions: realm-change actions get the realm numbers, others
                // get the context id and salt.
                if (action instanceof RealmChangeAction realmAction) {
                    realmAction.run(
                            instance.getId(),
                            source,
                            instance.getPath(),
                            path,
                            realm.majorRealm(),
                            realm.minorRealm(),
                            direction
                    );
                } else {
                    action.run(
                            instance.getId(),
                            source,
                            instance.contextId(),
                            path,
                            direction,
                            salt
                    );
                }
            }
        }
    }

    /**
     * Empty: this core has no effect on the entity itself; everything it does goes through the
     * source.
     */
    @Override
    public void applyToEntity(
            LivingEntity entity,
            GoldenCoreInstance<EmptyGoldenCoreData> instance
    ) {
    }

    @Override
    public void removeFromEntity(
            LivingEntity entity,
            GoldenCoreInstance<EmptyGoldenCoreData> instance
    ) {
    }

    /**
     * Each instance gets a new empty data object; there is no state to fill from the registry.
     */
    @Override
    public EmptyGoldenCoreData newData(RegistryAccess access) {
        return new EmptyGoldenCoreData();
    }

    @Override
    public SerializerHandler<EmptyGoldenCoreData> serializerHandler() {
        return EmptyGoldenCoreData.SERIALIZER_HANDLER;
    }

    @Override
    public SyncHandler<EmptyGoldenCoreData> syncHandler() {
        return EmptyGoldenCoreData.SYNC_HANDLER;
    }
}
