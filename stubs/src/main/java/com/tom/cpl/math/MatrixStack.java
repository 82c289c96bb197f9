/*
 * Stand-in for CPM's MatrixStack: one entry, its matrix starting as the identity.
 */
package com.tom.cpl.math;

public class MatrixStack {
    private final Entry last = new Entry();

    public Entry getLast() {
        return last;
    }

    public static class Entry {
        private final Mat4f matrix = new Mat4f();

        public Mat4f getMatrix() {
            return matrix;
        }
    }
}
