/*
 * Stand-in for CPM's Mat4f, on a JOML matrix.
 */
package com.tom.cpl.math;

import org.joml.Matrix4f;

public class Mat4f {
    public final Matrix4f matrix = new Matrix4f();

    /** The sixteen values, row by row. */
    public float[] toArray() {
        return new Matrix4f(matrix).transpose().get(new float[16]);
    }
}
