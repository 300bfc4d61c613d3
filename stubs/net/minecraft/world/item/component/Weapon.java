// Stand-in for Minecraft's net.minecraft.world.item.component.Weapon (the game can't be had here): durability cost per melee hit.
package net.minecraft.world.item.component;

public record Weapon(int itemDamagePerAttack, float disableBlockingForSeconds) {
    public Weapon(int itemDamagePerAttack) { this(itemDamagePerAttack, 0.0F); }
}
