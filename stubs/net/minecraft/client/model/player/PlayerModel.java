// Stand-in for Minecraft's net.minecraft.client.model.player.PlayerModel (the game can't be had here): the player's part tree with its outer layers.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/**
 * No setupAnim override, so the render state never shows or hides the outer layers here, unlike
 * Minecraft's PlayerModel, which follows the skin settings.
 */
public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        this.leftSleeve = leftArm.getChild("left_sleeve");
        this.rightSleeve = rightArm.getChild("right_sleeve");
        this.leftPants = leftLeg.getChild("left_pants");
        this.rightPants = rightLeg.getChild("right_pants");
        this.jacket = body.getChild("jacket");
    }

    public boolean slim() {
        return slim;
    }

    /** The six parts, each with its outer-layer child, posed where a player's joints are. */
    public static MeshDefinition createMesh(CubeDeformation deformation, boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        float arm = slim ? 3.0F : 4.0F;
        CubeDeformation outer = deformation.extend(0.25F);
        // No texOffs is set, so every box takes texture offset 0,0, while Minecraft gives each
        // part its own region of the skin.
        root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8, deformation), PartPose.ZERO)
                .addOrReplaceChild("hat", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8, deformation.extend(0.5F)), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-4, 0, -2, 8, 12, 4, deformation), PartPose.ZERO)
                .addOrReplaceChild("jacket", CubeListBuilder.create().addBox(-4, 0, -2, 8, 12, 4, outer), PartPose.ZERO);
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().addBox(1 - arm, -2, -2, arm, 12, 4, deformation), PartPose.offset(-5, 2, 0))
                .addOrReplaceChild("right_sleeve", CubeListBuilder.create().addBox(1 - arm, -2, -2, arm, 12, 4, outer), PartPose.ZERO);
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().addBox(-1, -2, -2, arm, 12, 4, deformation), PartPose.offset(5, 2, 0))
                .addOrReplaceChild("left_sleeve", CubeListBuilder.create().addBox(-1, -2, -2, arm, 12, 4, outer), PartPose.ZERO);
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4, deformation), PartPose.offset(-1.9F, 12, 0))
                .addOrReplaceChild("right_pants", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4, outer), PartPose.ZERO);
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4, deformation), PartPose.offset(1.9F, 12, 0))
                .addOrReplaceChild("left_pants", CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4, outer), PartPose.ZERO);
        return mesh;
    }
}
