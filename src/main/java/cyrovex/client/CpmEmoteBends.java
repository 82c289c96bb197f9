/*
 * Links emote bend data from the animation library to model rendering. wrap resolves which limb a
 * rendered part stands for, reads its bend and swaps each vertex buffer for a CpmBendBuffer bound
 * to the current matrix, joint height and native deformer, while parent applies or clears the same
 * bend on the part's parent through IBendHelper. The remaining helpers copy poses between humanoid
 * models and decide which parts count as covered. Pose syncing, covered and wrap do nothing unless
 * EmoteBendContext reports a current animation or suitCovered, and the static counters are only
 * incremented here.
 */
package cyrovex.client;

import com.tom.cpl.math.Mat4f;
import com.tom.cpl.math.MatrixStack;
import com.tom.cpl.render.VBuffers;
import com.tom.cpm.shared.model.PlayerModelParts;
import com.tom.cpm.shared.model.render.ModelRenderManager;
import com.tom.cpm.shared.model.render.VanillaModelPart;

import dev.kosmx.playerAnim.core.impl.AnimationProcessor;
import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.impl.animation.IBendHelper;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;

public final class CpmEmoteBends {
    public static long wrappedRoots;
    public static long bentParents;
    public static long coveredRoots;

    /**
     * The Mat4f array is loaded through JOML's column-major set and then transposed, swapping rows
     * and columns.
     */
    public static Matrix4f toJoml(Mat4f matrix) {
        return new Matrix4f().set(matrix.toArray()).transpose();
    }

    /**
     * Returns the (axis, angle) pair for a limb; for body the torso bend is added per component,
     * so body (0.1, 0.2) and torso (0.0, 0.3) give (0.1, 0.5).
     */
    public static Pair<Float, Float> bend(AnimationProcessor animation, String limb) {
        var bend = animation.getBend(limb);
        if (!"body".equals(limb)) {
            return bend;
        }
        var torso = animation.getBend("torso");
        return new Pair<>(bend.getLeft() + torso.getLeft(), bend.getRight() + torso.getRight());
    }

    /**
     * Runs only during an emote or while suitCovered; parts that aren't a ModelPart or have
     * f_104207_ set are skipped, otherwise the parent gets m_104315_ with the child.
     */
    public static void syncHiddenParent(ModelRenderManager.RedirectRenderer<?> part) {
        if (EmoteBendContext.current() == null && !EmoteBendContext.suitCovered()) {
            return;
        }
        if (!(part instanceof ModelPart child) || child.f_104207_) {
            return;
        }
        Object parent = part.getParent();
        if (parent instanceof ModelPart limb) {
            limb.m_104315_(child);
        }
    }

    /**
     * True only when the source part redirects to a ModelPart parent, which is passed to
     * target.m_104315_; copyNativePose uses the result to decide whether dependent parts follow.
     */
    private static boolean copyNativePart(ModelPart source, ModelPart target) {
        if (source instanceof ModelRenderManager.RedirectRenderer<?> redirect
                && redirect.getParent() instanceof ModelPart limb) {
            target.m_104315_(limb);
            return true;
        }
        return false;
    }

    public static void copyNativePose(HumanoidModel<?> source, HumanoidModel<?> target) {
        if (source == target
                || EmoteBendContext.current() == null && !EmoteBendContext.suitCovered()) {
            return;
        }

        // f_102809_ follows f_102808_ only after that part was copied, so this order matters.
        if (copyNativePart(source.f_102808_, target.f_102808_)) {
            target.f_102809_.m_104315_(target.f_102808_);
        }
        boolean copiedBody = copyNativePart(source.f_102810_, target.f_102810_);
        boolean copiedRightArm = copyNativePart(source.f_102811_, target.f_102811_);
        boolean copiedLeftArm = copyNativePart(source.f_102812_, target.f_102812_);
        boolean copiedRightLeg = copyNativePart(source.f_102813_, target.f_102813_);
        boolean copiedLeftLeg = copyNativePart(source.f_102814_, target.f_102814_);
        // The extra parts of a PlayerModel follow their matching limb, each only when that limb
        // was copied.
        if (!(target instanceof PlayerModel<?> player)) {
            return;
        }
        if (copiedBody) {
            player.f_103378_.m_104315_(target.f_102810_);
        }
        if (copiedRightArm) {
            player.f_103375_.m_104315_(target.f_102811_);
        }
        if (copiedLeftArm) {
            player.f_103374_.m_104315_(target.f_102812_);
        }
        if (copiedRightLeg) {
            player.f_103377_.m_104315_(target.f_102813_);
        }
        if (copiedLeftLeg) {
            player.f_103376_.m_104315_(target.f_102814_);
        }
    }

    /**
     * Follows getCopyFrom at most three times, stopping at null or a self reference, so a cycle of
     * copies cannot loop.
     */
    private static VanillaModelPart limb(VanillaModelPart part) {
        for (int i = 0;
                i < 3 && part.getCopyFrom() != null && part.getCopyFrom() != part;
                i++) {
            part = part.getCopyFrom();
        }
        return part;
    }

    /**
     * Maps a part, after resolving copies, to its animation bone name; any other part gives null.
     */
    private static String bone(VanillaModelPart part) {
        part = limb(part);
        if (part == PlayerModelParts.LEFT_ARM) {
            return "leftArm";
        }
        if (part == PlayerModelParts.RIGHT_ARM) {
            return "rightArm";
        }
        if (part == PlayerModelParts.LEFT_LEG) {
            return "leftLeg";
        }
        if (part == PlayerModelParts.RIGHT_LEG) {
            return "rightLeg";
        }
        if (part == PlayerModelParts.BODY) {
            return "body";
        }
        return null;
    }

    /**
     * Counts and reports a part as covered only while suitCovered holds and the part maps to a
     * bone.
     */
    public static boolean covered(VanillaModelPart part) {
        if (part != null && EmoteBendContext.suitCovered() && bone(part) != null) {
            coveredRoots++;
            return true;
        }
        return false;
    }

    /**
     * Bends the parent ModelPart of a redirected limb; parts with no bone or no ModelPart parent
     * are skipped.
     */
    public static void parent(ModelRenderManager.RedirectRenderer<?> part, boolean restore) {
        String limb = bone(part.getPart());
        if (limb == null || !(part.getParent() instanceof ModelPart parent)) {
            return;
        }
        // Restoring, and calls with no current emote, pass a null bend.
        AnimationProcessor animator = restore ? null : EmoteBendContext.current();
        Pair<Float, Float> bend = animator == null ? null : bend(animator, limb);
        IBendHelper.INSTANCE.bend(parent, bend);
        // Only bends with an angle above 1e-5 in magnitude are counted.
        if (bend != null && Math.abs(bend.getRight()) > 1.0E-5f) {
            bentParents++;
        }
    }

    /**
     * Returns source unchanged unless an emote is running, the part resolves to a bendable limb,
     * the bend is finite and non-zero, and the current matrix can be inverted.
     */
    public static VBuffers wrap(
            VBuffers source,
            MatrixStack matrices,
            VanillaModelPart part) {
        AnimationProcessor animation = EmoteBendContext.current();
        if (source == null || animation == null) {
            return source;
        }

        part = limb(part);
        String limb;
        float joint;
        // Joint heights in model units: 0.25 (4/16) for arms and 0.375 (6/16) for legs and body.
        if (part == PlayerModelParts.LEFT_ARM) {
            limb = "leftArm";
            joint = 0.25f;
        } else if (part == PlayerModelParts.RIGHT_ARM) {
            limb = "rightArm";
            joint = 0.25f;
        } else if (part == PlayerModelParts.LEFT_LEG) {
            limb = "leftLeg";
            joint = 0.375f;
        } else if (part == PlayerModelParts.RIGHT_LEG) {
            limb = "rightLeg";
            joint = 0.375f;
        } else if (part == PlayerModelParts.BODY) {
            limb = "body";
            joint = 0.375f;
        } else {
            return source;
        }

        Pair<Float, Float> bend = bend(animation, limb);
        float axis = bend.getLeft();
        float angle = bend.getRight();
        if (!Float.isFinite(axis) || !Float.isFinite(angle) || Math.abs(angle) < 1.0E-5f) {
            return source;
        }
        Matrix4f matrix = toJoml(matrices.getLast().getMatrix());
        // CpmBendBuffer inverts this matrix, so non-finite or near-singular ones with |det| below
        // 1e-6 are refused.
        if (!Float.isFinite(matrix.determinant()) || Math.abs(matrix.determinant()) < 1.0E-6f) {
            return source;
        }

        wrappedRoots++;
        NativeEmoteBend nativeBend = NativeEmoteBend.forBone(limb, axis, angle);
        // Each buffer in the set gets its own CpmBendBuffer with the same bend; each copies the
        // matrix in its constructor.
        return source.map(buffer -> new CpmBendBuffer(buffer, matrix, axis, angle, joint,
                nativeBend));
    }
}
