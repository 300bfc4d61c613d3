// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.BlendFunction (the game can't be had here): the blend the mod names, by name only.
package com.mojang.blaze3d.pipeline;

public final class BlendFunction {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("translucent");

    private final String name;

    private BlendFunction(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "BlendFunction[" + name + "]";
    }
}
