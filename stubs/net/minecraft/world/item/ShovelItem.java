// Stand-in for Minecraft's net.minecraft.world.item.ShovelItem (the game can't be had here): a tool of a material (no block-changing logic).
package net.minecraft.world.item;

public class ShovelItem extends Item {
    public ShovelItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(material.applyToolProperties(properties, attackDamage, attackSpeed));
    }
}
