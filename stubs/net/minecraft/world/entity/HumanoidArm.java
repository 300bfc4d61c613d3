// Stand-in for Minecraft's net.minecraft.world.entity.HumanoidArm (the game can't be had here): only the members the mod calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() { return this == LEFT ? RIGHT : LEFT; }
}
