/*
 * Stand-in for Minecraft's VertexConsumer (the host). A consumer may take only what it needs.
 */
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** vertex */
    VertexConsumer m_5483_(double x, double y, double z);

    /** endVertex */
    void m_5752_();

    /** color */
    default VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    /** uv */
    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** overlayCoords */
    default VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    /** uv2, the light */
    default VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    /** normal */
    default VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    /** defaultColor */
    default void m_7404_(int red, int green, int blue, int alpha) {
    }

    /** unsetDefaultColor */
    default void m_141991_() {
    }
}
