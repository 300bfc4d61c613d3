// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer (the game can't be had here): the camera and the frame's render state.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final GameRenderState gameRenderState = new GameRenderState();

    public Camera getMainCamera() {
        return mainCamera;
    }

    public GameRenderState getGameRenderState() {
        return gameRenderState;
    }
}
