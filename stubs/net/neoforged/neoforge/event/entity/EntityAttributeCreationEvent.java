// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent (the game can't be had here): only the members the mod calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event: gives each living entity type its attribute set. */
public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    /**
     * NeoForge throws when a type already has default attributes, while this stub leaves that case
     * to DefaultAttributes.put.
     */
    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { DefaultAttributes.put(type, supplier); }
}
