// Stand-in for Minecraft's net.minecraft.world.MenuProvider (the game can't be had here): makes a menu and names it.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
