package cyrovex.client;

import dev.kosmx.playerAnim.impl.animation.IBendHelper;

import io.github.kosmx.bendylib.ModelPartAccessor;
import io.github.kosmx.bendylib.MutableCuboid;
import io.github.kosmx.bendylib.impl.IBendable;
import io.github.kosmx.bendylib.impl.ICuboid;
import io.github.kosmx.bendylib.impl.IPosWithOrigin;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.Direction;
import net.minecraft.util.Tuple;

import org.joml.Vector3f;

/**
 * Deforms vertices with the emote library's own "bend" mutator, taken from the matching
 * limb of the active player's model.
 */
public final class NativeEmoteBend implements CpmBendBuffer.Deformer, IPosWithOrigin {
    /**
     * Captured from the callback of applyBend and run once for every vertex in apply().
     */
    private Consumer<IPosWithOrigin> operation;
    private final Vector3f origin = new Vector3f();
    /**
     * The vectors are reused for every vertex, so one instance cannot serve two threads or nested
     * calls at once.
     */
    private final Vector3f scratch = new Vector3f();
    private final Vector3f result = new Vector3f();

    private NativeEmoteBend(IBendable mutator, float yaw, float bend) {
        // configure once and keep the resulting operation
        mutator.applyBend(yaw, bend, op -> this.operation = op);
    }

    /** the deformer for a part's bend mutator, or null if the part has no cube or no bendable mutator. */
    public static NativeEmoteBend forPart(ModelPart part, float yaw, float bend) {
        Optional<MutableCuboid> opt = ModelPartAccessor.optionalGetCuboid(part, 0);
        if (opt.isEmpty()) return null;
        MutableCuboid mc = opt.get();
        ICuboid c = mc.getMutator("bend");
        if (c == null && mc.hasMutator("bend")) {
            // activate the bend mutator to fetch it, then put back whatever was active
            Tuple<String, ?> cur = mc.getActiveMutator();
            c = mc.getAndActivateMutator("bend");
            // Puts back the previously active mutator, or none, so fetching leaves the cube's
            // active state unchanged.
            mc.getAndActivateMutator(cur == null ? null : cur.m_14418_());
        }
        // Anything that is not IBendable gives null.
        return c instanceof IBendable b ? new NativeEmoteBend(b, yaw, bend) : null;
    }

    /**
     * The active player's own model part for a limb, or null if there is no active player,
     * no player renderer, or a wrapper cannot be unwrapped.
     */
    public static ModelPart reference(String bone) {
        AbstractClientPlayer player = EmoteBendContext.player();
        if (player == null) return null;
        if (!(Minecraft.m_91087_().m_91290_().m_114382_(player) instanceof PlayerRenderer r))
            return null;
        HumanoidModel<?> m = r.m_7200_();
        ModelPart part = switch (bone) {
            case "leftArm" -> m.f_102812_;
            case "rightArm" -> m.f_102811_;
            case "leftLeg" -> m.f_102814_;
            case "rightLeg" -> m.f_102813_;
            // Any unrecognised name falls back to the body part.
            default -> m.f_102810_;
        };
        // CPM may wrap the part: follow getParent() up to four levels back to the original
        for (int depth = 0; depth < 4 && part.getClass().getName().startsWith("com.tom.cpm."); depth++) {
            try {
                Method g = part.getClass().getMethod("getParent");
                g.setAccessible(true);
                var p = (ModelPart) g.invoke(part);
                if (p == part) break;
                part = p;
            } catch (ReflectiveOperationException ignore) {
                // A wrapper whose getParent is missing or throws gives null rather than a
                // still-wrapped part.
                return null;
            }
        }
        return part;
    }

    /**
     * The deformer for a limb of the active player's model. Installs the bend mutator first
     * if the part's cube has none yet. Callers must be ready for null.
     */
    public static NativeEmoteBend forBone(String bone, float yaw, float bend) {
        ModelPart part = reference(bone);
        if (part == null) return null;
        Optional<MutableCuboid> opt = ModelPartAccessor.optionalGetCuboid(part, 0);
        if (opt.isPresent() && !opt.get().hasMutator("bend"))
            IBendHelper.INSTANCE.initBend(part, bone.equals("body") ? Direction.DOWN : Direction.UP);
        return forPart(part, yaw, bend);
    }

    @Override
    public void apply(Vector3f pos) {
        // Block units are scaled to model units and back, so 0.25 becomes 4 and returns as 0.25.
        origin.set(pos).mul(16f); // the mutator works in model units
        operation.accept(this);
        pos.set(result).div(16f);
    }

    @Override
    public Vector3f getOriginalPos() {
        // The mutator gets a copy, so it cannot change origin during the call.
        return scratch.set(origin);
    }

    @Override
    public Vector3f getPos() {
        return result;
    }

    @Override
    public void setPos(Vector3f pos) {
        result.set(pos);
    }
}
