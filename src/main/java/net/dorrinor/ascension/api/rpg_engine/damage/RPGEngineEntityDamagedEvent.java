/*
 * Relays NeoForge's post-damage event as the mod's own Post event. Poster listens for
 * LivingDamageEvent.Post and posts a Post that carries the same entity and source, along with the
 * damage amount that event reports as final.
 */
package net.dorrinor.ascension.api.rpg_engine.damage;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/**
 * Posted on the game bus about a living entity and the damage it took.
 */
public abstract class RPGEngineEntityDamagedEvent extends LivingEvent {
    private final DamageSource source;
    /**
     * This is the amount after the game's own changes, because Poster fills it from getNewDamage
     * rather than from the original amount.
     */
    private final float damage;

    protected RPGEngineEntityDamagedEvent(LivingEntity entity, DamageSource source, float damage) {
        super(entity);
        this.source = source;
        this.damage = damage;
    }

    public DamageSource getSource() { return source; }

    public float getDamage() { return damage; }

    /** After the entity has taken the damage. */
    public static class Post extends RPGEngineEntityDamagedEvent {
        public Post(LivingEntity entity, DamageSource source, float damage) {
            super(entity, source, damage);
        }
    }

    /** Posts Post once the game has applied the damage to a living entity. */
    @EventBusSubscriber(modid = "ascension")
    public static final class Poster {
        private Poster() {}

        @SubscribeEvent
        public static void onDamaged(LivingDamageEvent.Post event) {
            // The Post is posted synchronously on the game bus from inside the NeoForge handler,
            // so its listeners run before that handler returns.
            NeoForge.EVENT_BUS.post(new Post(event.getEntity(), event.getSource(), event.getNewDamage()));
        }
    }
}
