// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.HumanoidRenderState (the game can't be had here).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public HumanoidModel.ArmPose rightArmPose = HumanoidModel.ArmPose.EMPTY;
    public HumanoidModel.ArmPose leftArmPose = HumanoidModel.ArmPose.EMPTY;
    public boolean isCrouching;
}
