/*
 * Stand-in for Minecraft's EntityRenderDispatcher (the host): players are drawn by the renderer
 * that the host sets.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

public class EntityRenderDispatcher {
    public PlayerRenderer playerRenderer;

    /** getRenderer */
    public Object m_114382_(AbstractClientPlayer player) {
        return playerRenderer;
    }
}
