/*
 * Connects SkillHolder to the origin-source data-source framework: it asks to load first, gives
 * the saving serializer and the full or partial sync handler, and passes lifecycle and entity
 * hooks on to every SkillInstance. onAdded rebuilds the holder from snapshots of itself, so a
 * skill's onAdded hook runs only when at least one owner takes it back. The serializer stores each
 * skill with its owner ids, and reading re-adds a skill once per owner.
 */
package net.dorrinor.ascension.api.ascension.core.skill.data_source;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.DataSource;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.LoadPriority;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SerializerHandler;
import net.dorrinor.ascension.api.rpg_engine.source.data_source.util.SyncHandler;

/**
 * Bridges a SkillHolder into an OriginSource. Skills are saved with their owners, so on load each
 * is added back with the data it was saved with.
 */
public class SkillDataSource implements DataSource<SkillHolder> {

    public static final SerializerHandler<SkillHolder> SERIALIZER_HANDLER = new Serializer();
    public static final SyncHandler<SkillHolder> FULL_PATCH_SYNC_HANDLER = new SkillSyncHandlers.FullPatchSyncHandler();
    public static final SyncHandler<SkillHolder> PARTIAL_PATCH_SYNC_HANDLER = new SkillSyncHandlers.PartialPatchSyncHandler();

    @Override
    public LoadPriority loadPriority() {
        // Asks for the earliest load priority the framework offers.
        return LoadPriority.FIRST;
    }

    @Override
    public void onAdded(OriginSource source, SkillHolder newInstance) {
        // Both snapshots are taken before clearContainer empties the holder, so the loaded content
        // outlives the clear and can be added back.
        Map<Identifier, SkillInstance<?>> rawSkills = newInstance.getSkillSnapshot();
        Map<Identifier, Set<Identifier>> rawOwners = newInstance.getOwnerSnapshot();
        newInstance.clearContainer();
        rawSkills.forEach((id, instance) -> {
            boolean added = false;
            // A skill with no owner entry gets an empty set and is dropped without onAdded. Skills
            // {a, b} with owners {a: [x]} bring back only a.
            for (Identifier owner : rawOwners.getOrDefault(id, Set.of())) {
                // |= where || would short-circuit: the call runs for every owner, so every owner
                // is recorded even after the first one succeeded.
                added |= newInstance.addSkill(instance, owner);
            }
            // Runs at most once per skill, after all its owners are back.
            if (added) instance.onAdded(source);
        });
    }

    @Override
    public void onRemoved(OriginSource source, SkillHolder oldInstance) {
        // Only runs each skill's hook; the holder itself is left unchanged.
        for (SkillInstance<?> instance : oldInstance.getSkillInstances()) instance.onRemoved(source);
    }

    @Override
    public void preFinishedLoading(OriginSource source, SkillHolder newInstance) {}

    @Override
    public void finishedLoading(OriginSource source, SkillHolder newInstance) {}

    @Override
    public void applyToEntity(LivingEntity livingEntity, SkillHolder instance) {
        // Applies every held skill to the entity; removeFromEntity below is its mirror.
        for (SkillInstance<?> skill : instance.getSkillInstances()) skill.applyToEntity(livingEntity);
    }

    @Override
    public void removeFromEntity(LivingEntity livingEntity, SkillHolder instance) {
        for (SkillInstance<?> skill : instance.getSkillInstances()) skill.removeFromEntity(livingEntity);
    }

    @Override
    public SkillHolder newInstance(RegistryAccess registryAccess) {
        return new SkillHolder();
    }

    @Override
    public Class<SkillHolder> getInstanceClass() {
        return SkillHolder.class;
    }

    @Override
    public SerializerHandler<SkillHolder> serializerHandler() {
        return SERIALIZER_HANDLER;
    }

    @Override
    public SyncHandler<SkillHolder> syncHandler(boolean fullPatch) {
        // true selects the full-patch handler, false the partial one.
        return fullPatch ? FULL_PATCH_SYNC_HANDLER : PARTIAL_PATCH_SYNC_HANDLER;
    }

    /**
     * Writes a "skills" list of instances, each with an "owners" list of ids.
     */
    private static final class Serializer implements SerializerHandler<SkillHolder> {
        @Override
        public SkillHolder read(ValueInput input, RegistryAccess access) {
            // Starts empty; owner entries fill it through addSkill, which also builds the owner
            // map.
            SkillHolder holder = new SkillHolder();
            for (ValueInput skillInput : input.childrenListOrEmpty("skills")) {
                try {
                    SkillInstance<?> instance = SkillInstance.read(skillInput, access);
                    // A skill that cannot be read back as an instance is skipped without a log
                    // entry.
                    if (instance == null) continue;
                    for (ValueInput ownerInput : skillInput.childrenListOrEmpty("owners")) {
                        // An owner entry with no readable id is skipped. Because a skill enters
                        // the holder only through an owner, a skill with no readable owners is
                        // never added.
                        ownerInput.read("id", Identifier.CODEC).ifPresent(owner -> holder.addSkill(instance, owner));
                    }
                } catch (Exception e) {
                    // Any error while reading one skill is logged at debug level and skipped, so
                    // the remaining skills still load.
                    AscensionCraft.LOGGER.debug("Error loading skill", e);
                }
            }
            return holder;
        }

        @Override
        public void write(SkillHolder holder, ValueOutput output, RegistryAccess access) {
            // Uses the same "skills" and "owners" keys that read expects.
            ValueOutput.ValueOutputList list = output.childrenList("skills");
            for (SkillInstance<?> instance : holder.getSkillInstances()) {
                ValueOutput skillOutput = list.addChild();
                instance.write(skillOutput, access);
                ValueOutput.ValueOutputList owners = skillOutput.childrenList("owners");
                // Owners come from getOwners, so an id with no owner entry writes an empty list,
                // and read would then drop that skill.
                for (Identifier owner : holder.getOwners(instance.getSkillId())) {
                    owners.addChild().store("id", Identifier.CODEC, owner);
                }
            }
        }
    }
}
