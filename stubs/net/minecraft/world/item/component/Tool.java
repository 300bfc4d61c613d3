// Stand-in for Minecraft's net.minecraft.world.item.component.Tool (the game can't be had here): a mining tool's speed and durability cost per block; no per-block rules.
package net.minecraft.world.item.component;

public record Tool(float defaultMiningSpeed, int damagePerBlock) {
}
