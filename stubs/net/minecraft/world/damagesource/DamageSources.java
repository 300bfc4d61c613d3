// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (the game can't be had here): only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

/** Makes damage sources from the damage-type registry (a plain entry named after the key where the registry lacks it). */
public class DamageSources {
    private final RegistryAccess registryAccess;

    public DamageSources(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    public DamageSource source(ResourceKey<DamageType> key) { return source(key, null, null); }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) { return source(key, entity, entity); }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        Holder<DamageType> type;
        try {
            type = registryAccess.lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(key);
        } catch (RuntimeException missing) {
            // The game throws for a key the registry lacks; here a type is built from the key's
            // path with exhaustion 0.1.
            type = Holder.direct(new DamageType(key.identifier().getPath(), 0.1F));
        }
        return new DamageSource(type, key, direct, causing);
    }

    /**
     * Each call builds a new source; the game returns one cached source for generic, genericKill,
     * magic and lightningBolt.
     */
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
}
