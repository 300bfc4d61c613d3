// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDamageEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Posted around taking damage from health: Pre may change the amount, Post tells what was taken. */
public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) { super(entity); this.source = source; }

    public DamageSource getSource() { return source; }

    public static class Pre extends LivingDamageEvent {
        private final float originalDamage;
        private float newDamage;

        /**
         * The amount is passed in directly and kept in this event's own two fields, whereas
         * NeoForge builds Pre from a damage container and reads and writes the original and new
         * damage through that container.
         */
        public Pre(LivingEntity entity, DamageSource source, float damage) {
            super(entity, source);
            this.originalDamage = damage;
            this.newDamage = damage;
        }

        public float getOriginalDamage() { return originalDamage; }
        public float getNewDamage() { return newDamage; }
        public void setNewDamage(float damage) { this.newDamage = damage; }
    }

    public static class Post extends LivingDamageEvent {
        private final float originalDamage;
        private final float newDamage;
        private final float healthDamage;

        public Post(LivingEntity entity, DamageSource source, float originalDamage, float newDamage, float healthDamage) {
            super(entity, source);
            this.originalDamage = originalDamage;
            this.newDamage = newDamage;
            this.healthDamage = healthDamage;
        }

        public float getOriginalDamage() { return originalDamage; }
        public float getNewDamage() { return newDamage; }
        public float getHealthDamage() { return healthDamage; }
    }
}
