/*
 * Holds one mob's rolled configuration and two flags that record whether its traits were applied
 * to the mob entity and to the mob's origin source. The apply methods run once per instance,
 * guarded by their flags. Swapping the instance first undoes whatever the old one applied, and
 * only for the sides that were applied. Source-side contributions are keyed on OWNER, so removal
 * takes back exactly those. The serializer saves the flags together with the instance, so a
 * reloaded mob is not given its rolls a second time.
 */
package net.dorrinor.ascension.mob_cultivation.oliver_rewrite;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.dorrinor.ascension.AscensionCraft;
import net.dorrinor.ascension.api.ascension.core.source.AscensionOriginSourceHelper;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;
import net.dorrinor.ascension.configuration.mob_traits.MobTraitDefinition;

import org.jspecify.annotations.Nullable;

/**
 * A mob's configuration instance (the attachment AscensionAttachments.MOB_CONFIG_HOLDER), and
 * whether it has been applied to the mob and to its origin source. Everything it adds to the
 * source is owned by OWNER, so a replaced instance takes back exactly what it gave.
 */
public class MobConfigurationHolder {
    /**
     * Every apply and remove on the source passes this id, so removal touches only entries added
     * under it.
     */
    public static final Identifier OWNER = AscensionCraft.prefix("mob_configuration");

    private final Mob mob;
    /**
     * Starting at EMPTY means the undo loops in setMobConfigurationInstance have nothing to remove
     * before the first real instance is set.
     */
    private MobConfigurationInstance instance = MobConfigurationInstance.EMPTY;
    /**
     * True once applyConfigurationToEntity has run for the current instance; cleared when that
     * instance is replaced.
     */
    private boolean appliedToEntity;
    /**
     * True once the current instance has been given to a non-null source; cleared when that
     * instance is replaced.
     */
    private boolean appliedToSource;

    public MobConfigurationHolder(Mob mob) {
        this.mob = mob;
    }

    /** The mob's own origin source. */
    public @Nullable OriginSource getSource() {
        // Can be null, and both source paths check for that.
        return AscensionOriginSourceHelper.getEntitySource(mob);
    }

    public MobConfigurationInstance getConfigurationInstance() {
        return instance;
    }

    /**
     * Takes back whatever the previous instance applied, then holds the new one, not yet applied.
     */
    public void setMobConfigurationInstance(MobConfigurationInstance instance) {
        // The undo iterates this.instance, the old instance, so it must run before the assignment
        // at the end; in the other order it would remove the new instance's traits instead.
        if (appliedToSource) {
            OriginSource source = getSource();
            for (ResolvedMobTrait trait : this.instance.getTraits()) {
                MobTraitDefinition definition = trait.trait().resolve(mob.registryAccess());
                // The definition is null when the trait's id no longer resolves in the registry,
                // and then only its definition-side removal is skipped.
                if (definition != null && source != null) definition.removeFromSource(source, OWNER);
                // The trait's own rolled paths and skills are removed whether or not its
                // definition resolved.
                trait.removeFromSource(source, OWNER);
            }
            // The cultivation roll is removed after the traits, mirroring the order in which
            // applyConfigurationToSource adds them.
            ResolvedMobTrait.removeRollFromSource(source, OWNER, this.instance.getCultivation());
            appliedToSource = false;
        }
        if (appliedToEntity) {
            for (ResolvedMobTrait trait : this.instance.getTraits()) {
                MobTraitDefinition definition = trait.trait().resolve(mob.registryAccess());
                if (definition != null) definition.removeFromMob(mob);
            }
            appliedToEntity = false;
        }
        // The new instance is held unapplied; the caller must call both apply methods for it to
        // take effect.
        this.instance = instance;
    }

    /** Applies each trait to the mob itself, once. */
    public void applyConfigurationToEntity() {
        // This guard makes repeated calls harmless, for example onJoin running each time the mob
        // joins a level.
        if (appliedToEntity) return;
        for (ResolvedMobTrait trait : instance.getTraits()) {
            MobTraitDefinition definition = trait.trait().resolve(mob.registryAccess());
            if (definition != null) definition.applyToMob(mob);
        }
        appliedToEntity = true;
    }

    /** Gives the source the traits and their rolled paths and skills, then the cultivation roll, once. */
    public void applyConfigurationToSource() {
        OriginSource source = getSource();
        // When there is no source yet, the method returns without setting the flag, so a later
        // call can still apply the traits once.
        if (appliedToSource || source == null) return;
        for (ResolvedMobTrait trait : instance.getTraits()) {
            MobTraitDefinition definition = trait.trait().resolve(mob.registryAccess());
            if (definition != null) definition.applyToSource(source, OWNER);
            trait.applyToSource(source, OWNER);
        }
        // The cultivation roll is added last, after every trait, under the same OWNER.
        ResolvedMobTrait.applyRollToSource(source, OWNER, instance.getCultivation());
        appliedToSource = true;
    }

    /** Saves the instance with the applied flags, so a loaded mob is not given its rolls twice. */
    public static final class Serializer implements IAttachmentSerializer<MobConfigurationHolder> {
        @Override
        public MobConfigurationHolder read(IAttachmentHolder holder, ValueInput input) {
            // The cast assumes the attachment is only ever attached to mobs.
            MobConfigurationHolder loaded = new MobConfigurationHolder((Mob) holder);
            // A missing "instance" child reads as empty input, giving an instance with no
            // selections and no traits.
            loaded.instance = MobConfigurationInstance.read(input.childOrEmpty("instance"));
            // A save without the flags reads them as false, so the instance is applied again when
            // the mob next joins.
            loaded.appliedToEntity = input.getBooleanOr("applied_to_entity", false);
            loaded.appliedToSource = input.getBooleanOr("applied_to_source", false);
            return loaded;
        }

        @Override
        public boolean write(MobConfigurationHolder attachment, ValueOutput output) {
            attachment.instance.write(output.child("instance"));
            output.putBoolean("applied_to_entity", attachment.appliedToEntity);
            output.putBoolean("applied_to_source", attachment.appliedToSource);
            // Returning true makes the attachment always be written.
            return true;
        }
    }
}
