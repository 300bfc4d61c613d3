// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeModifier (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, Operation operation) {
    public boolean is(Identifier other) { return id.equals(other); }

    public enum Operation { ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL }
}
