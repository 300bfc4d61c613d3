// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiType (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity.ai.village.poi;

/** A kind of point of interest (a village bed, a job block...). */
public record PoiType(int maxTickets, int validRange) {
}
