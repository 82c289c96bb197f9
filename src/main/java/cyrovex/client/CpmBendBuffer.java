/*
 * Bends a stream of quads around a horizontal joint before passing them on to another vertex
 * buffer. Each vertex is gathered through the attribute setters and endVertex and mapped back
 * through the inverse of the construction matrix; every fourth vertex completes a quad, which is
 * cut at three heights around the joint, and each piece is emitted. Pieces are either rotated
 * around an axis through the joint by a smoothly growing fraction of the bend angle, or, when a
 * Deformer is given, moved by it and given one recomputed flat normal. Output is always sent as
 * quads, with a triangle sent as a quad whose last vertex repeats.
 */
package cyrovex.client;

import com.tom.cpl.render.VertexBuffer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CpmBendBuffer implements VertexBuffer {
    /**
     * Running totals of vertices received, vertices forwarded and vertices actually moved, shared
     * by every instance; this class only increments them.
     */
    public static long inputVertices;
    public static long outputVertices;
    public static long deformedVertices;

    private final VertexBuffer out;
    private final Matrix4f base;
    private final Matrix4f inverse;
    /**
     * Inverse transpose of the matrix's 3x3 part, which carries model-space normals into output
     * space; the field below undoes it for incoming normals.
     */
    private final Matrix3f normal;
    private final Matrix3f inverseNormal;
    /**
     * Model-space height where the bend is centred; the blend band runs from joint - 1/16 to joint
     * + 1/16.
     */
    private final float joint;
    private final float axis;
    private final float angle;
    /**
     * Horizontal unit axis (cos(-axis), 0, sin(-axis)) the bend turns around; axis = 0 gives (1,
     * 0, 0) and axis = pi/2 gives (0, 0, -1).
     */
    private final float axisX;
    private final float axisZ;
    /**
     * Rotations for blend 1 and blend 0.5, built once so those cases skip making a quaternion per
     * vertex.
     */
    private final Quaternionf full;
    private final Quaternionf half;
    /**
     * Each row holds 12 floats: position 0-2, colour 3-6, texture 7-8, normal 9-11. quad gathers
     * the four incoming vertices; the eight-row arrays hold clipped polygons, leaving room for the
     * corners each cut adds.
     */
    private final float[][] quad = new float[4][12];
    private final float[][] upper = new float[8][12];
    private final float[][] lower = new float[8][12];
    private final float[][] work = new float[8][12];
    private final Vector3f position = new Vector3f();
    private final Vector3f direction = new Vector3f();
    private final Quaternionf rotation = new Quaternionf();
    private int count;
    /**
     * Optional replacement for the built-in rotation; null selects the rotation path in
     * emit(float[]).
     */
    private final Deformer nativeBend;
    private final float[][] nativePoints = new float[8][3];

    public CpmBendBuffer(VertexBuffer buffer, Matrix4f matrix, float axis, float angle, float joint) {
        this(buffer, matrix, axis, angle, joint, null);
    }

    /**
     * The matrix must be invertible, since arriving positions and normals are mapped back through
     * its inverse; CpmEmoteBends.wrap refuses near-singular matrices first.
     */
    public CpmBendBuffer(VertexBuffer out, Matrix4f matrix, float axis,
            float angle, float joint, Deformer nativeBend) {
        this.nativeBend = nativeBend;
        this.out = out;
        this.base = new Matrix4f(matrix);
        this.inverse = new Matrix4f(matrix).invert();
        this.normal = new Matrix3f(matrix).invert().transpose();
        this.inverseNormal = new Matrix3f(normal).invert();
        this.axis = axis;
        this.angle = angle;
        this.joint = joint;
        this.axisX = (float) Math.cos(-axis);
        this.axisZ = (float) Math.sin(-axis);
        this.full = new Quaternionf().rotateAxis(angle, axisX, 0f, axisZ);
        this.half = new Quaternionf().rotateAxis(angle * 0.5f, axisX, 0f, axisZ);
    }

    @Override
    public VertexBuffer pos(float x, float y, float z) {
        // Setters fill the row of the vertex in progress, which only advances in endVertex, so
        // every attribute must be set before that call.
        float[] v = quad[count];
        v[0] = x;
        v[1] = y;
        v[2] = z;
        return this;
    }

    @Override
    public VertexBuffer color(float r, float g, float b, float a) {
        float[] v = quad[count];
        v[3] = r;
        v[4] = g;
        v[5] = b;
        v[6] = a;
        return this;
    }

    @Override
    public VertexBuffer tex(float u, float v) {
        quad[count][7] = u;
        quad[count][8] = v;
        return this;
    }

    @Override
    public VertexBuffer normal(float x, float y, float z) {
        float[] v = quad[count];
        v[9] = x;
        v[10] = y;
        v[11] = z;
        return this;
    }

    @Override
    public void endVertex() {
        inputVertices++;
        float[] v = quad[count];
        // Arriving data is already in output space; mapping it back lets the joint height and bend
        // axis apply in the part's own coordinates.
        inverse.transformPosition(position.set(v[0], v[1], v[2]));
        v[0] = position.x;
        v[1] = position.y;
        v[2] = position.z;
        inverseNormal.transform(direction.set(v[9], v[10], v[11]));
        v[9] = direction.x;
        v[10] = direction.y;
        v[11] = direction.z;
        // Nothing is drawn until a full quad of four vertices has arrived.
        if (++count < 4) {
            return;
        }

        int worked = 4;
        for (int i = 0; i < 4; i++) {
            System.arraycopy(quad[i], 0, work[i], 0, 12);
        }
        // Cuts at joint - 1/16, joint and joint + 1/16 split the quad into up to four bands; each
        // pass emits the piece at or below the cut and keeps the piece above for the next, so
        // afterwards work holds only what lies above joint + 1/16. Because each vertex is rotated
        // alone, these cuts add vertices where the blend changes so the bend follows a curve.
        for (int section = 0; section < 3; section++) {
            float y = joint + (section - 1) / 16.0f;
            int upperCount = clip(work, worked, upper, y, true);
            emit(upper, upperCount);
            int lowerCount = clip(work, worked, lower, y, false);
            // The remaining part becomes the input of the next cut.
            for (int i = 0; i < lowerCount; i++) {
                System.arraycopy(lower[i], 0, work[i], 0, 12);
            }
            worked = lowerCount;
        }
        emit(work, worked);
        // Resets for the next quad; a stream whose length isn't a multiple of four leaves its last
        // vertices buffered.
        count = 0;
    }

    /**
     * Clips a polygon against the horizontal line at height y, keeping y' <= y when keepLower is
     * set and y' >= y otherwise, and returns the new vertex count; fewer than three input vertices
     * give 0.
     */
    private static int clip(float[][] in, int count, float[][] out, float y, boolean keepLower) {
        if (count < 3) {
            return 0;
        }
        float minY = Float.POSITIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;
        for (int edge = 0; edge < count; edge++) {
            minY = Math.min(minY, in[edge][1]);
            maxY = Math.max(maxY, in[edge][1]);
        }
        // A polygon wholly on one side is copied unchanged or dropped, without creating crossing
        // points.
        if (maxY <= y) {
            if (!keepLower) {
                return 0;
            }
            for (int edge = 0; edge < count; edge++) {
                System.arraycopy(in[edge], 0, out[edge], 0, 12);
            }
            return count;
        }
        if (minY >= y) {
            if (keepLower) {
                return 0;
            }
            for (int edge = 0; edge < count; edge++) {
                System.arraycopy(in[edge], 0, out[edge], 0, 12);
            }
            return count;
        }
        // Walks each edge from the previous vertex to the current one, adding the crossing point
        // when the edge changes side, then the current vertex if it is kept.
        int result = 0;
        for (int edge = 0; edge < count; edge++) {
            float[] previous = in[(edge + count - 1) % count];
            float[] current = in[edge];
            boolean previousInside = keepLower ? previous[1] <= y : previous[1] >= y;
            boolean currentInside = keepLower ? current[1] <= y : current[1] >= y;
            if (previousInside != currentInside) {
                // Interpolation factor applied to all 12 components, so colour, UV and normal are
                // blended too; previous y 0, current y 0.5 and cut 0.125 give 0.25. The two ends
                // lie on different sides, so the denominator is not zero.
                float amount = (y - previous[1]) / (current[1] - previous[1]);
                for (int component = 0; component < 12; component++) {
                    out[result][component] = previous[component]
                            + amount * (current[component] - previous[component]);
                }
                // Sets y to exactly the cut so neighbouring pieces share their edge despite
                // rounding.
                out[result++][1] = y;
            }
            if (currentInside) {
                System.arraycopy(current, 0, out[result++], 0, 12);
            }
        }
        return result;
    }

    /**
     * Pieces with fewer than three vertices have no area and are dropped.
     */
    private void emit(float[][] vertices, int count) {
        if (count < 3) {
            return;
        }
        if (nativeBend != null) {
            emitNative(vertices, count);
            return;
        }
        if (count == 4) {
            for (int i = 0; i < 4; i++) {
                emit(vertices[i]);
            }
            return;
        }
        // Other polygons are fanned from vertex 0, each triangle sent as a quad with its last
        // vertex doubled; a five-vertex piece becomes three such quads.
        for (int i = 1; i < count - 1; i++) {
            emit(vertices[0]);
            emit(vertices[i]);
            emit(vertices[i + 1]);
            emit(vertices[i + 1]);
        }
    }

    /**
     * Each position goes through the Deformer in model space and then the base matrix into
     * nativePoints; one normal for the whole piece comes from its first three deformed points.
     */
    private void emitNative(float[][] vertices, int count) {
        for (int i = 0; i < count; i++) {
            float[] source = vertices[i];
            position.set(source[0], source[1], source[2]);
            nativeBend.apply(position);
            float distance =
                    (position.x - source[0]) * (position.x - source[0])
                    + (position.y - source[1]) * (position.y - source[1])
                    + (position.z - source[2]) * (position.z - source[2]);
            // A vertex counts as deformed when it moved more than 1e-6 units; the squared distance
            // is compared with 1e-12.
            if (distance > 1.0E-12f) {
                deformedVertices++;
            }
            base.transformPosition(position);
            nativePoints[i][0] = position.x;
            nativePoints[i][1] = position.y;
            nativePoints[i][2] = position.z;
        }

        float[] first = vertices[0];
        float[] second = vertices[1];
        float[] third = vertices[2];
        float geometricX = (second[1] - first[1]) * (third[2] - first[2])
                - (second[2] - first[2]) * (third[1] - first[1]);
        float geometricY = (second[2] - first[2]) * (third[0] - first[0])
                - (second[0] - first[0]) * (third[2] - first[2]);
        float geometricZ = (second[0] - first[0]) * (third[1] - first[1])
                - (second[1] - first[1]) * (third[0] - first[0]);
        // The cross product of the undeformed first three points is checked against the first
        // vertex's input normal to learn the winding; a negative dot product flips the sign.
        int orientation = geometricX * first[9] + geometricY * first[10]
                + geometricZ * first[11] < 0.0f ? -1 : 1;
        // A negative-determinant matrix mirrors geometry and reverses winding, so the sign flips
        // again to keep the new normal on the input normal's side.
        orientation *= base.determinant() < 0.0f ? -1 : 1;
        float[] deformed0 = nativePoints[0];
        float[] deformed1 = nativePoints[1];
        float[] deformed2 = nativePoints[2];
        direction.set(
                (deformed1[1] - deformed0[1]) * (deformed2[2] - deformed0[2])
                        - (deformed1[2] - deformed0[2]) * (deformed2[1] - deformed0[1]),
                (deformed1[2] - deformed0[2]) * (deformed2[0] - deformed0[0])
                        - (deformed1[0] - deformed0[0]) * (deformed2[2] - deformed0[2]),
                (deformed1[0] - deformed0[0]) * (deformed2[1] - deformed0[1])
                        - (deformed1[1] - deformed0[1]) * (deformed2[0] - deformed0[0]))
                .mul(orientation);
        // Collinear or coinciding deformed points give no usable cross product, so the first
        // vertex's input normal, carried through the normal matrix, is used instead.
        if (direction.lengthSquared() > 1.0E-12f) {
            direction.normalize();
        } else {
            normal.transform(direction.set(first[9], first[10], first[11]));
            direction.normalize();
        }

        // Same quad-or-fan layout as emit(float[][], int), with the shared flat normal on every
        // vertex.
        if (count == 4) {
            for (int i = 0; i < count; i++) {
                emitNativeVertex(vertices, i);
            }
            return;
        }
        for (int i = 1; i < count - 1; i++) {
            emitNativeVertex(vertices, 0);
            emitNativeVertex(vertices, i);
            emitNativeVertex(vertices, i + 1);
            emitNativeVertex(vertices, i + 1);
        }
    }

    private void emitNativeVertex(float[][] vertices, int index) {
        float[] point = nativePoints[index];
        float[] source = vertices[index];
        outputVertices++;
        out.addVertex(point[0], point[1], point[2], source[3], source[4], source[5], source[6],
                source[7], source[8], direction.x, direction.y, direction.z);
    }

    /**
     * Rotates one vertex about the hinge line through (0, joint, 0) by a height-dependent fraction
     * of angle, then forwards it in output space.
     */
    private void emit(float[] source) {
        outputVertices++;
        // Linear ramp from 0 at joint - 1/16 to 1 at joint + 1/16, clamped outside; y = joint
        // gives 0.0625 * 8 = 0.5.
        float blend = Math.max(0.0f, Math.min(1.0f, (source[1] - joint + 0.0625f) * 8.0f));
        // Smoothstep eases both ends of the ramp; 0, 0.5 and 1 map to themselves and 0.25 maps to
        // 0.15625.
        blend = blend * blend * (3.0f - 2.0f * blend);
        if (blend > 1.0E-5f) {
            deformedVertices++;
        }
        // Near-0, near-1 and exact-0.5 blends reuse identity, full and half; 0.5 is what vertices
        // on the joint cut get.
        if (blend < 1.0E-5f) {
            rotation.identity();
        } else if (blend > 0.99999f) {
            rotation.set(full);
        } else if (Math.abs(blend - 0.5f) < 1.0E-5f) {
            rotation.set(half);
        } else {
            rotation.identity().rotateAxis(angle * blend, axisX, 0f, axisZ);
        }
        // Moves the joint to the origin before rotating and back afterwards, so the hinge passes
        // through height joint.
        position.set(source[0], source[1] - joint, source[2]).rotate(rotation)
                .add(0f, joint, 0f);
        base.transformPosition(position);
        direction.set(source[9], source[10], source[11]).rotate(rotation);
        normal.transform(direction);
        // A zero-length normal is left as is, since normalizing it would give NaN.
        if (direction.lengthSquared() > 1.0E-12f) {
            direction.normalize();
        }
        out.addVertex(position.x, position.y, position.z,
                source[3], source[4], source[5], source[6], source[7], source[8],
                direction.x, direction.y, direction.z);
    }

    @Override
    public void finish() {
        out.finish();
    }

    public interface Deformer {
        void apply(Vector3f position);
    }
}
