/*
 * Stand-in for Minecraft's HumanoidModel (the host): seven parts taken from a root part by name.
 */
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;

public class HumanoidModel<T> {
    /** head, hat, body, rightArm, leftArm, rightLeg, leftLeg */
    public ModelPart f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_;

    public HumanoidModel(ModelPart root, Function<?, ?> renderType) {
        f_102808_ = root.getChild("head");
        f_102809_ = root.getChild("hat");
        f_102810_ = root.getChild("body");
        f_102811_ = root.getChild("right_arm");
        f_102812_ = root.getChild("left_arm");
        f_102813_ = root.getChild("right_leg");
        f_102814_ = root.getChild("left_leg");
    }

    /** copyPropertiesTo: the seven parts' poses into the target. */
    public void m_102872_(HumanoidModel<T> target) {
        target.f_102808_.m_104315_(f_102808_);
        target.f_102809_.m_104315_(f_102809_);
        target.f_102810_.m_104315_(f_102810_);
        target.f_102811_.m_104315_(f_102811_);
        target.f_102812_.m_104315_(f_102812_);
        target.f_102813_.m_104315_(f_102813_);
        target.f_102814_.m_104315_(f_102814_);
    }

    /** renderToBuffer: draws the seven parts as the fields hold them now. */
    public void renderToBuffer(PoseStack pose, VertexConsumer out, int light, int overlay,
            float red, float green, float blue, float alpha) {
        for (ModelPart part : List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_))
            part.m_104306_(pose, out, light, overlay, red, green, blue, alpha);
    }
}
