// Stand-in for Minecraft's net.minecraft.client.renderer.state.GameRenderState (the game can't be had here): what a frame is drawn from.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class GameRenderState {
    public final LevelRenderState levelRenderState = new LevelRenderState();
    public final LightmapRenderState lightmapRenderState = new LightmapRenderState();
}
