// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayerLocation (the game can't be had here): names a baked model layer.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}
