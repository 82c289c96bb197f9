/*
 * Stand-in for Minecraft's PlayerModel (the host), with what PlayerAnimator adds when it is built:
 * the upper-part flags, and a bend mutator on the limbs and the body.
 */
package net.minecraft.client.model;

import dev.kosmx.playerAnim.impl.animation.IBendHelper;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

public class PlayerModel<T> extends HumanoidModel<T> {
    /** leftSleeve, rightSleeve, leftPants, rightPants, jacket */
    public ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root, renderType -> renderType);
        f_103374_ = root.getChild("left_sleeve");
        f_103375_ = root.getChild("right_sleeve");
        f_103376_ = root.getChild("left_pants");
        f_103377_ = root.getChild("right_pants");
        f_103378_ = root.getChild("jacket");
        for (ModelPart part : List.of(f_102808_, f_102809_, f_102810_, f_102811_, f_102812_)) part.setUpperPart(true);
        IBendHelper.INSTANCE.initBend(f_102810_, Direction.DOWN);
        for (ModelPart limb : List.of(f_102811_, f_102812_, f_102813_, f_102814_))
            IBendHelper.INSTANCE.initBend(limb, Direction.UP);
    }
}
