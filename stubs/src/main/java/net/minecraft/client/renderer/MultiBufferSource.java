/*
 * Stand-in for Minecraft's MultiBufferSource (the host): one consumer for everything drawn.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer();
}
