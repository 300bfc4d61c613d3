// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager (the game can't be had here): holds no templates.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
