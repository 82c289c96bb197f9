/*
 * Stand-in for CPM's Vec4f.
 */
package com.tom.cpl.math;

public class Vec4f {
    public final float x, y, z, w;

    public Vec4f(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }
}
