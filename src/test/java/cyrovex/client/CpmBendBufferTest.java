/*
 * Feeds quads straight into CpmBendBuffer and captures what comes out through Out, which keeps
 * only each vertex's position and normal. One test checks how a quad is cut into bands and how the
 * part below the cut is rotated. Another runs a deformer in model space and checks the normal it
 * leaves. The last checks that NativeEmoteBend.forPart puts back a cuboid's active mutator.
 */
package cyrovex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.tom.cpl.render.VertexBuffer;

import dev.kosmx.playerAnim.impl.animation.IBendHelper;

import io.github.kosmx.bendylib.ModelPartAccessor;
import io.github.kosmx.bendylib.MutableCuboid;
import io.github.kosmx.bendylib.impl.ICuboid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** The cut and bend that every bent quad goes through, and the native deformer's set-up. */
class CpmBendBufferTest {
    /** Each vertex that comes out, as {x, y, z, nx, ny, nz}. */
    private static final class Out implements VertexBuffer {
        final List<float[]> vertices = new ArrayList<>();
        /**
         * Reused for every vertex; endVertex stores a copy, so later writes don't change vertices
         * already stored.
         */
        private final float[] next = new float[6];

        @Override
        public VertexBuffer pos(float x, float y, float z) {
            next[0] = x;
            next[1] = y;
            next[2] = z;
            return this;
        }

        @Override
        public VertexBuffer color(float red, float green, float blue, float alpha) {
            return this;
        }

        @Override
        public VertexBuffer tex(float u, float v) {
            return this;
        }

        @Override
        public VertexBuffer normal(float x, float y, float z) {
            next[3] = x;
            next[4] = y;
            next[5] = z;
            return this;
        }

        @Override
        public void endVertex() {
            vertices.add(next.clone());
        }

        @Override
        public void finish() {
        }
    }

    private static Out draw(CpmBendBuffer buffer, Out out, float[]... corners) {
        // Each corner gets z = 0, white, uv (0, 0) and the normal (0, 0, 1).
        for (float[] c : corners) buffer.addVertex(c[0], c[1], 0, 1, 1, 1, 1, 0, 0, 0, 0, 1);
        return out;
    }

    @Test
    void quadIsCutIntoFourBandsAndOtherPolygonsAreFanned() {
        Out out = new Out();
        CpmBendBuffer buffer = new CpmBendBuffer(out, new Matrix4f(), 0, 1, 0.375f);
        draw(buffer, out, new float[] {0, 0}, new float[] {1, 0}, new float[] {1, 1}, new float[] {0, 1});
        // Four bands of four vertices each make 16.
        assertEquals(16, out.vertices.size());
        // above the upper cut nothing moves; past the lower one the limb turns by the whole angle
        for (float[] v : out.vertices) if (v[1] <= 0.3125f) assertEquals(0, v[2]);
        // The vertex furthest out in z is a corner at y = 1, which lies 0.625 below 0.375. Turned
        // by 1 radian about the x axis, it lands at y = 0.375 + 0.625·cos 1 ≈ 0.713 and z =
        // 0.625·sin 1 ≈ 0.526.
        float[] bottom = out.vertices.stream().max((a, b) -> Float.compare(a[2], b[2])).get();
        assertEquals(0.375f + 0.625f * (float) Math.cos(1), bottom[1], 1e-5f);
        assertEquals(0.625f * (float) Math.sin(1), bottom[2], 1e-5f);
        // a diamond: a triangle, two quads, and a pentagon fanned into three triangles
        draw(buffer, out, new float[] {0.5f, 0}, new float[] {1, 0.5f}, new float[] {0.5f, 1}, new float[] {0, 0.5f});
        // 24 new vertices for six pieces (the triangle, the two quads and the three fan triangles)
        // means that triangles are written as four vertices too.
        assertEquals(16 + 24, out.vertices.size());
    }

    @Test
    void nativeDeformerMovesModelSpacePointsAndFlattensTheNormal() {
        Out out = new Out();
        Matrix4f base = new Matrix4f().translate(2, 0, 0);
        // The deformer adds y to z. base shifts x by 2, so the quad drawn at x 2..3 sits at 0..1
        // in model space when the deformer sees it.
        CpmBendBuffer buffer = new CpmBendBuffer(out, base, 0, 1, 0.375f, p -> p.z += p.y);
        draw(buffer, out, new float[] {2, 0}, new float[] {3, 0}, new float[] {3, 0.25f}, new float[] {2, 0.25f});
        float[] last = out.vertices.get(out.vertices.size() - 1);
        // The last corner, (2, 0.25), comes back at x = 2 once base is applied again, with z
        // raised to 0.25 by the deformer.
        assertEquals(2, last[0], 1e-6f);
        assertEquals(0.25f, last[2], 1e-6f);
        // the plane z = y faces (0, -1, 1) / sqrt 2, on the side of the given normal
        assertEquals(-(float) Math.sqrt(0.5), last[4], 1e-5f);
        assertEquals((float) Math.sqrt(0.5), last[5], 1e-5f);
    }

    @Test
    void forPartLeavesTheActiveMutatorAsItFoundIt() {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(0, -2, -2, -2, 4, 12, 4, 0)), Map.of());
        // initBend registers the bend mutator; another mutator is then made active so the test can
        // see whether forPart restores it.
        IBendHelper.INSTANCE.initBend(part, Direction.UP);
        MutableCuboid cube = ModelPartAccessor.optionalGetCuboid(part, 0).get();
        cube.registerMutator("other", c -> new ICuboid() { });
        cube.getAndActivateMutator("other");
        assertNotNull(NativeEmoteBend.forPart(part, 0, 1));
        // forPart has run, yet the mutator active before the call is still the active one.
        assertEquals("other", cube.getActiveMutator().m_14418_());
        // The bend mutator that initBend registered is still registered on the cuboid.
        assertNotNull(cube.getMutator("bend"));
    }
}
