/*
 * The client screen for JadeBottleMenu. It draws a flat dark-green rectangle over the menu's area
 * plus the title and inventory labels, while AbstractContainerScreen draws the slots and items at
 * the positions the menu gives them.
 */
package net.dorrinor.ascension.common.gui.menus.jade_bottle;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for the jade bottle: its pill slots above the player's inventory.
 */
public class JadeBottleScreen extends AbstractContainerScreen<JadeBottleMenu> {
    public JadeBottleScreen(JadeBottleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF2F3B35);
        // Both labels use the base screen's label positions, offset from the panel's corner and
        // drawn without a shadow.
        graphics.text(font, title, leftPos + titleLabelX, topPos + titleLabelY, 0xFFCFE8DA, false);
        graphics.text(font, Component.translatable("container.inventory"), leftPos + inventoryLabelX, topPos + inventoryLabelY, 0xFFCFE8DA, false);
    }
}
