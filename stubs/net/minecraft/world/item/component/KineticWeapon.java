// Stand-in for Minecraft's net.minecraft.world.item.component.KineticWeapon (the game can't be had here): marks a charging (spear-like) weapon.
package net.minecraft.world.item.component;

public record KineticWeapon(int delayTicks) {}
