// Stand-in for Minecraft's net.minecraft.world.inventory.ContainerData (the game can't be had here): numbers a menu shows.
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
