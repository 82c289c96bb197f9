/*
 * Stand-in for Minecraft's ModelPart (the host): a posed part that really draws its cubes as quads
 * through the consumer, then its children. It also holds what PlayerAnimator's and bendylib's
 * mixins add to it: the upper-part flag here, the named mutators on each Cube (the stubs' own
 * mixins add the interfaces).
 */
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.kosmx.bendylib.impl.BendableCuboid;
import io.github.kosmx.bendylib.impl.ICuboid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.util.Tuple;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ModelPart {
    /** pivot x, y, z in model units */
    public float f_104200_, f_104201_, f_104202_;
    /** rotation about x, y, z */
    public float f_104203_, f_104204_, f_104205_;
    /** scale x, y, z */
    public float f_233553_ = 1, f_233554_ = 1, f_233555_ = 1;
    /** visible */
    public boolean f_104207_ = true;
    public final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private boolean upperPart;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        return children.get(name);
    }

    public boolean isUpperPart() {
        return upperPart;
    }

    public void setUpperPart(boolean upperPart) {
        this.upperPart = upperPart;
    }

    /** copyFrom: takes the other part's pose. */
    public void m_104315_(ModelPart other) {
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
    }

    /** getAllParts: this part and every part below it. */
    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_));
    }

    /** translateAndRotate: pivot (/16), rotation (Z, Y, X), then scale. */
    public Matrix4f transform(Matrix4f matrix) {
        return matrix.translate(f_104200_ / 16f, f_104201_ / 16f, f_104202_ / 16f)
                .rotateZYX(f_104205_, f_104204_, f_104203_)
                .scale(f_233553_, f_233554_, f_233555_);
    }

    /** render: the cubes, then the children, under this part's pose. */
    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay,
            float red, float green, float blue, float alpha) {
        if (!f_104207_) return;
        pose.push();
        Matrix4f matrix = transform(pose.m_85850_().m_252922_());
        for (Cube cube : cubes) cube.vertices(matrix, v -> {
            out.m_5483_(v[0], v[1], v[2])
                    .m_6122_((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255))
                    .m_7421_(v[3], v[4]).m_7122_(overlay & 0xFFFF, overlay >> 16)
                    .m_7120_(light & 0xFFFF, light >> 16).m_5601_(v[5], v[6], v[7]);
            out.m_5752_();
        });
        for (ModelPart child : children.values()) child.m_104306_(pose, out, light, overlay, red, green, blue, alpha);
        pose.pop();
    }

    /** A box in model units, textured from u; carries bendylib's named mutators. */
    public static class Cube {
        public final Vector3f min, max;
        private final float u;
        private final Map<String, Function<Cube, ICuboid>> mutators = new HashMap<>();
        private final Map<String, ICuboid> built = new HashMap<>();
        private String active;

        public Cube(float u, float x, float y, float z, float width, float height, float depth, float grow) {
            this.u = u;
            min = new Vector3f(x - grow, y - grow, z - grow);
            max = new Vector3f(x + width + grow, y + height + grow, z + depth + grow);
        }

        /**
         * Each corner of the six faces, a quad a face, as {x, y, z, u, v, nx, ny, nz}; with the bend
         * mutator active, its bent points.
         */
        public void vertices(Consumer<float[]> vertex) {
            for (int axis = 0; axis < 3; axis++) {
                for (int side = 0; side < 2; side++) {
                    for (int corner = 0; corner < 4; corner++) {
                        boolean across = corner == 1 || corner == 2, along = corner >= 2;
                        Vector3f p = new Vector3f(min).setComponent(axis, (side == 0 ? min : max).get(axis))
                                .setComponent((axis + 1) % 3, (across ? max : min).get((axis + 1) % 3))
                                .setComponent((axis + 2) % 3, (along ? max : min).get((axis + 2) % 3));
                        if (active != null && built.get(active) instanceof BendableCuboid bend) p = bend.move(p);
                        float[] v = {p.x, p.y, p.z, u + (across ? 0.5f : 0), along ? 0.5f : 0, 0, 0, 0};
                        v[5 + axis] = side == 0 ? -1 : 1;
                        vertex.accept(v);
                    }
                }
            }
        }

        /** The same vertices placed by the matrix: positions from model units, normals made unit length. */
        public void vertices(Matrix4f matrix, Consumer<float[]> vertex) {
            Matrix3f normal = new Matrix3f(matrix).invert().transpose();
            vertices(v -> {
                Vector3f p = matrix.transformPosition(v[0] / 16f, v[1] / 16f, v[2] / 16f, new Vector3f());
                Vector3f n = normal.transform(v[5], v[6], v[7], new Vector3f()).normalize();
                vertex.accept(new float[] {p.x, p.y, p.z, v[3], v[4], n.x, n.y, n.z});
            });
        }

        public void registerMutator(String name, Function<Cube, ICuboid> factory) {
            mutators.put(name, factory);
        }

        public boolean hasMutator(String name) {
            return mutators.containsKey(name);
        }

        /** A mutator is built on its first activation; only built ones are given here. */
        public ICuboid getMutator(String name) {
            return built.get(name);
        }

        public Tuple<String, ICuboid> getActiveMutator() {
            return active == null ? null : new Tuple<>(active, built.get(active));
        }

        /** Activates the named mutator (none for null or an unknown name) and gives it. */
        public ICuboid getAndActivateMutator(String name) {
            active = name != null && hasMutator(name) ? name : null;
            return active == null ? null : built.computeIfAbsent(active, n -> mutators.get(n).apply(this));
        }
    }
}
