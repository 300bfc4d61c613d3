// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.AvatarRenderState (the game can't be had here): a player's render state.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends HumanoidRenderState {
    public PlayerSkin skin = PlayerSkin.DEFAULT;
    public boolean isSpectator;
    public boolean showHat = true;
    public boolean showJacket = true;
    public boolean showLeftSleeve = true;
    public boolean showRightSleeve = true;
    public boolean showLeftPants = true;
    public boolean showRightPants = true;
}
