// Stand-in for Minecraft's net.minecraft.world.item.HoeItem (the game can't be had here): a tool of a material (no block-changing logic).
package net.minecraft.world.item;

public class HoeItem extends Item {
    public HoeItem(ToolMaterial material, float attackDamage, float attackSpeed, Properties properties) {
        super(material.applyToolProperties(properties, attackDamage, attackSpeed));
    }
}
