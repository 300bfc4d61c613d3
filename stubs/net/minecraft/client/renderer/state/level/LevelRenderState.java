// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.LevelRenderState (the game can't be had here): the level part of a frame.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
}
