/*
 * Replaces the death message component that ServerPlayer.die stores with the one
 * ConcealmentService.concealDeathMessage returns for this player and damage source. Everything die
 * does afterwards with that local, sending and broadcasting, uses the replacement.
 */
package net.dorrinor.ascension.mixins;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.dorrinor.ascension.impl.core.skill.concealment.ConcealmentService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** The death message a dying player's server sends and broadcasts hides a concealed killer. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    /**
     * Fires when die first stores a Component local (ordinal 0); the damage source is die's own
     * parameter, captured after the modified value.
     */
    @ModifyVariable(method = "die", at = @At("STORE"), ordinal = 0)
    private Component ascension$concealDeathMessage(Component message, DamageSource damageSource) {
        // The double cast is needed because the mixin class is not statically a ServerPlayer,
        // although at runtime this is one.
        return ConcealmentService.concealDeathMessage(message, (ServerPlayer) (Object) this, damageSource);
    }
}
