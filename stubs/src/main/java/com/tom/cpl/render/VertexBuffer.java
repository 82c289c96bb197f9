/*
 * Stand-in for CPM's VertexBuffer: takes vertices attribute by attribute.
 */
package com.tom.cpl.render;

public interface VertexBuffer {
    VertexBuffer pos(float x, float y, float z);

    VertexBuffer color(float red, float green, float blue, float alpha);

    VertexBuffer tex(float u, float v);

    VertexBuffer normal(float x, float y, float z);

    void endVertex();

    void finish();

    default void addVertex(float x, float y, float z, float red, float green, float blue, float alpha,
            float u, float v, float nx, float ny, float nz) {
        pos(x, y, z).color(red, green, blue, alpha).tex(u, v).normal(nx, ny, nz).endVertex();
    }
}
