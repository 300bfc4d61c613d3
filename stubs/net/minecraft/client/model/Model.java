// Stand-in for Minecraft's net.minecraft.client.model.Model (the game can't be had here): a model over a part tree.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public abstract class Model<S> {
    protected final ModelPart root;

    protected Model(ModelPart root) {
        this.root = root;
    }

    public final ModelPart root() {
        return root;
    }

    public void setupAnim(S state) {
    }

    public void resetPose() {
        resetAll(root);
    }

    private static void resetAll(ModelPart part) {
        part.resetPose();
        part.children().values().forEach(Model::resetAll);
    }
}
