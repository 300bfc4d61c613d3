/*
 * Routes enable, disable, tick and enabled checks to skills that implement ToggleableSkill, with a
 * safe default for null or non-toggleable instances. The public methods take a wildcard instance
 * and pass it to private generic helpers that bind its data type D, so the skill's data can be
 * handed back to it without casts. Enabling checks the current state and canEnable, then sets the
 * flag and runs the hooks. Disabling runs the hooks across every given entity before clearing the
 * flag.
 */
package net.dorrinor.ascension.api.ascension.core.skill.toggleable;

import net.minecraft.world.entity.LivingEntity;
import net.dorrinor.ascension.api.ascension.core.skill.SkillData;
import net.dorrinor.ascension.api.ascension.core.skill.SkillInstance;
import net.dorrinor.ascension.api.rpg_engine.source.OriginSource;

public final class ToggleableSkills {
    private ToggleableSkills() {}

    public static boolean isToggleable(SkillInstance<?> instance) {
        return instance != null && instance.getSkill() instanceof ToggleableSkill<?>;
    }

    public static boolean isEnabled(SkillInstance<?> instance) {
        // A null instance counts as not enabled; a non-toggleable skill also yields false in the
        // helper.
        return instance != null && isEnabledTyped(instance);
    }

    public static boolean enable(LivingEntity user, OriginSource source, SkillInstance<?> instance) {
        return instance != null && enableTyped(user, source, instance);
    }

    public static boolean disable(OriginSource source, SkillInstance<?> instance, Iterable<? extends LivingEntity> users) {
        return instance != null && disableTyped(source, instance, users);
    }

    public static boolean tick(LivingEntity user, OriginSource source, SkillInstance<?> instance) {
        // This is the reverse of the others: a null instance gives true rather than false, as do
        // non-toggleable and disabled skills in tickTyped.
        return instance == null || tickTyped(user, source, instance);
    }

    /**
     * Binding D here lets the data from getData() be passed back to a ToggleableSkill<D> with
     * matching types.
     */
    private static <D extends SkillData> boolean isEnabledTyped(SkillInstance<D> instance) {
        return (instance.getSkill() instanceof ToggleableSkill<D> toggleableSkill)
                && toggleableSkill.isEnabled(instance.getData());
    }

    private static <D extends SkillData> boolean enableTyped(
            LivingEntity user,
            OriginSource source,
            SkillInstance<D> instance
    ) {
        // Returns false for a skill that cannot be toggled and also for one that is already on, so
        // enabling twice never runs the hooks a second time.
        if (!(instance.getSkill() instanceof ToggleableSkill<D> toggleableSkill)
                || toggleableSkill.isEnabled(instance.getData())) {
            return false;
        }
        if (!toggleableSkill.canEnable(user, source, instance)) {
            return false;
        }

        // The flag is set before onEnabled and the entity hook, so both see the skill as already
        // enabled.
        toggleableSkill.setEnabled(instance.getData(), true);
        toggleableSkill.onEnabled(source, instance);
        toggleableSkill.applyEnabledToEntity(user, instance);
        return true;
    }

    private static <D extends SkillData> boolean disableTyped(
            OriginSource source,
            SkillInstance<D> instance,
            Iterable<? extends LivingEntity> users
    ) {
        // Disabling something already off, or not toggleable, returns false and changes nothing.
        if (!(instance.getSkill() instanceof ToggleableSkill<D> toggleableSkill)
                || !toggleableSkill.isEnabled(instance.getData())) {
            return false;
        }

        // Hooks run while the flag is still true and the flag is cleared last. With an empty users
        // iterable only onDisabled runs before the flag is cleared.
        toggleableSkill.onDisabled(source, instance);
        for (LivingEntity user : users) {
            toggleableSkill.removeEnabledFromEntity(user, instance);
        }

        toggleableSkill.setEnabled(instance.getData(), false);
        return true;
    }

    private static <D extends SkillData> boolean tickTyped(
            LivingEntity user,
            OriginSource source,
            SkillInstance<D> instance
    ) {
        // Only an enabled toggleable skill reaches tickEnabled, and its result is returned as is.
        if (!(instance.getSkill() instanceof ToggleableSkill<D> toggleableSkill)
                || !toggleableSkill.isEnabled(instance.getData())) {
            return true;
        }

        return toggleableSkill.tickEnabled(user, source, instance);
    }
}
