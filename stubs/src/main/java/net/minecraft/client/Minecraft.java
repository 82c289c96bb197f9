/*
 * Stand-in for Minecraft's client (the host): one instance with its entity render dispatcher.
 */
package net.minecraft.client;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return dispatcher;
    }
}
