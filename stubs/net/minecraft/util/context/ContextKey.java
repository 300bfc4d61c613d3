// Stand-in for Minecraft's net.minecraft.util.context.ContextKey (the game can't be had here): a named key.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

/**
 * As a record, two keys with the same name are equal here; the game's ContextKey compares by
 * identity.
 */
public record ContextKey<T>(Identifier name) {}
