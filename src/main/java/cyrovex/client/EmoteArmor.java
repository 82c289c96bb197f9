package cyrovex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tom.cpl.render.VertexBuffer;

import dev.kosmx.playerAnim.core.impl.AnimationProcessor;
import dev.kosmx.playerAnim.core.util.Pair;

import io.github.kosmx.bendylib.ModelPartAccessor;
import io.github.kosmx.bendylib.MutableCuboid;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Tuple;

import org.joml.Matrix4f;

/**
 * Bends the limb parts of registered armour models while an emote plays, by routing their
 * vertices through the emote library's own bend mutator.
 */
public final class EmoteArmor {
    /** which limb a registered part is, and whether it belongs to a player model. */
    private record Bone(String name, boolean player) {
    }

    /**
     * Weak keys let a registered part drop out once nothing else holds it. Registering a part
     * again keeps only its latest limb name and player flag.
     */
    private static final Map<ModelPart, Bone> BONES = new WeakHashMap<>();

    /** a cube whose mutator was switched off, and the mutator to switch back on. */
    private record Mutator(MutableCuboid cube, String name) {
    }

    /** one in-flight bend: only the cubes we changed ourselves are ever restored. */
    private record Frame(ModelPart root, Object scope, List<Mutator> changes) {
    }

    private static final ThreadLocal<ArrayDeque<Frame>> ACTIVE = ThreadLocal.withInitial(ArrayDeque::new);

    /** diagnostic: number of limb parts wrapped for bending. */
    public static long wrappedLimbs;

    private static void bone(ModelPart part, String name, boolean player) {
        // A null part is skipped, so a model without some layer still registers.
        if (part != null) BONES.put(part, new Bone(name, player));
    }

    /**
     * Register the limbs of {@code model}, including the outer layers of a player model.
     */
    private static void register(HumanoidModel<?> model, boolean player) {
        bone(model.f_102811_, "rightArm", player);
        bone(model.f_102812_, "leftArm", player);
        bone(model.f_102813_, "rightLeg", player);
        bone(model.f_102814_, "leftLeg", player);
        bone(model.f_102810_, "body", player);
        if (model instanceof PlayerModel<?> p) {
            bone(p.f_103374_, "leftArm", player);
            bone(p.f_103375_, "rightArm", player);
            bone(p.f_103376_, "leftLeg", player);
            bone(p.f_103377_, "rightLeg", player);
            bone(p.f_103378_, "body", player);
        }
    }

    /**
     * Register the limbs of {@code model}; parts of a player model are marked as such and never bent here.
     */
    public static void register(HumanoidModel<?> model) {
        register(model, model instanceof PlayerModel);
    }

    /**
     * Register a copied armour model, unless it is the active player's own live model.
     */
    public static void registerCopied(HumanoidModel<?> model) {
        AbstractClientPlayer self = EmoteBendContext.player();
        if (self == null) return; // no active player
        // This is an identity check, so only the renderer's exact live model is skipped. Any other
        // copy registers as a non-player part.
        if (Minecraft.m_91087_().m_91290_().m_114382_(self) instanceof PlayerRenderer r
                && r.m_7200_() == model) return; // the player's live model
        register(model, false);
    }

    /** start bending {@code part} if its limb is animated this frame; otherwise returns {@code consumer} unchanged. */
    public static VertexConsumer begin(ModelPart part, PoseStack pose, VertexConsumer consumer) {
        AnimationProcessor anim = EmoteBendContext.current();
        Object scope = EmoteBendContext.scope();
        ArrayDeque<Frame> active = ACTIVE.get();
        // Pass through when no emote is active, or when a bend is already open in this same scope.
        // Nested parts then draw through the outer adapter and are never wrapped twice.
        if (anim == null || (!active.isEmpty() && active.peek().scope() == scope)) return consumer;
        Bone bone = BONES.get(part);
        if (bone == null || bone.player()) return consumer;   // player-model parts are left alone
        // read this limb's bend from the animation
        Pair<Float, Float> bend = CpmEmoteBends.bend(anim, bone.name());
        float yaw = bend.getLeft();
        float mag = bend.getRight();
        // A NaN or infinite bend, or a magnitude below 1e-5, counts as no bend, and the consumer
        // is returned untouched.
        if (!Float.isFinite(yaw) || !Float.isFinite(mag) || Math.abs(mag) < 1e-5f) return consumer;

        // the part's full transform; a part flattened to nothing has nothing sensible to bend around
        Matrix4f m = new Matrix4f(pose.m_85850_().m_252922_())
                .translate(part.f_104200_ / 16f, part.f_104201_ / 16f, part.f_104202_ / 16f)
                .rotateZYX(part.f_104205_, part.f_104204_, part.f_104203_)
                .scale(part.f_233553_, part.f_233554_, part.f_233555_);
        // Pivots are divided by 16 before translating, so a pivot of 5 moves the transform by
        // 0.3125. Determinants below 1e-6 in size are rejected.
        float d = m.determinant();
        if (!Float.isFinite(d) || Math.abs(d) < 1e-6f) return consumer;

        // Null when the live player model has no bendable limb. The part is then drawn unbent and
        // no frame is pushed.
        NativeEmoteBend deformer = NativeEmoteBend.forBone(bone.name(), yaw, mag);
        if (deformer == null) return consumer;

        // switch off any active "bend" mutator on the part's cubes while we draw;
        // they are switched back on when the part ends.
        List<Mutator> changed = new ArrayList<>();
        part.m_171331_().forEach(child -> {
            for (ModelPart.Cube cube : ModelPartAccessor.getCuboids(child)) {
                if (!(cube instanceof MutableCuboid mc)) continue;
                Tuple<String, ?> activeMutator = mc.getActiveMutator();
                // Only cubes whose active mutator is named "bend" are recorded, so restore()
                // re-enables nothing it did not switch off.
                if (activeMutator != null && "bend".equals(activeMutator.m_14418_())) {
                    changed.add(new Mutator(mc, "bend"));
                    // Activating null switches the cube's own bend off, so the adapter's bend is
                    // not applied on top of it.
                    mc.getAndActivateMutator(null); // unwrapped while we draw
                }
            }
        });
        // The frame is pushed only after every early return, so a pass-through call never leaves a
        // frame for end() to close.
        active.push(new Frame(part, scope, changed));
        wrappedLimbs++;
        // Arms get a joint height of 0.25, and every other limb gets 0.375.
        return new ConsumerAdapter(consumer, m, yaw, mag, bone.name().endsWith("Arm") ? 0.25f : 0.375f, deformer);
    }

    private static void restore(Frame frame) {
        for (Mutator ch : frame.changes()) ch.cube().getAndActivateMutator(ch.name());
    }

    /** stop bending {@code part} (if it was the one being bent). always pass every part here. */
    public static void end(ModelPart part) {
        ArrayDeque<Frame> active = ACTIVE.get();
        if (active.isEmpty()) return;
        Frame top = active.peek();
        // Only the part that opened the top frame, in the same scope, closes it. Ends for any
        // other part are ignored, which is why every part may be passed here.
        if (top.root() == part && top.scope() == EmoteBendContext.scope()) {
            restore(active.pop());
        }
    }

    /**
     * Force-close any still-bent parts of a scope WITHOUT a matching {@link #end}, so a skipped
     * end cannot leave cubes with their mutator switched off. Only the innermost frames of
     * that scope are closed.
     */
    public static void endScope(Object scope) {
        // Stops at the first frame of another scope, so bends opened by outer scopes stay open.
        ArrayDeque<Frame> active = ACTIVE.get();
        while (!active.isEmpty() && active.peek().scope() == scope) restore(active.pop());
    }

    /** true when no part bend is in flight. */
    public static boolean clean() {
        return ACTIVE.get().isEmpty();
    }

    /** feeds the part's vertices through the bend before passing them on to the target. */
    private static final class ConsumerAdapter implements VertexConsumer {
        final VertexConsumer target;
        final CpmBendBuffer buffer;
        /**
         * Overlay and light arrive before the normal but reach the target only from normal(), so
         * they are held here until then.
         */
        int overlayU, overlayV, lightU, lightV;

        ConsumerAdapter(VertexConsumer target, Matrix4f m, float yaw, float mag, float joint, NativeEmoteBend deformer) {
            this.target = target;
            this.buffer = new CpmBendBuffer(new VertexBuffer() {
                @Override
                public VertexBuffer pos(float x, float y, float z) {
                    target.m_5483_(x, y, z);
                    return this;
                }

                @Override
                public VertexBuffer color(float r, float g, float b, float a) {
                    // Colours go back to 0-255 by truncation, so 0.5 becomes 127.
                    target.m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
                    return this;
                }

                @Override
                public VertexBuffer tex(float u, float v) {
                    target.m_7421_(u, v);
                    return this;
                }

                @Override
                public VertexBuffer normal(float nx, float ny, float nz) {
                    // The target receives overlay and light after tex and before normal for every
                    // vertex.
                    target.m_7122_(overlayU, overlayV);
                    target.m_7120_(lightU, lightV);
                    target.m_5601_(nx, ny, nz);
                    return this;
                }

                @Override
                public void endVertex() {
                    target.m_5752_();
                }

                @Override
                public void finish() {
                }
            }, m, yaw, mag, joint, deformer);
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            buffer.pos((float) x, (float) y, (float) z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // Colours become 0-1 floats for the bend buffer, so 255 becomes 1.0.
            buffer.color(r / 255f, g / 255f, b / 255f, a / 255f);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            buffer.tex(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            overlayU = u;
            overlayV = v;
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            lightU = u;
            lightV = v;
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            buffer.normal(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            buffer.endVertex();
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            // The default colour and its reset go straight to the target and bypass the bend.
            target.m_7404_(r, g, b, a);
        }

        @Override
        public void m_141991_() {
            target.m_141991_();
        }
    }
}
