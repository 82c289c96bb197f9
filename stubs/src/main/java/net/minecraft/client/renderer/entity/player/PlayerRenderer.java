/*
 * Stand-in for Minecraft's PlayerRenderer (the host): draws the player model, then the armour
 * layer.
 */
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;

public class PlayerRenderer {
    private final PlayerModel<AbstractClientPlayer> model;
    private final HumanoidModel<AbstractClientPlayer> armor;

    public PlayerRenderer(PlayerModel<AbstractClientPlayer> model, HumanoidModel<AbstractClientPlayer> armor) {
        this.model = model;
        this.armor = armor;
    }

    /** getModel */
    public PlayerModel<AbstractClientPlayer> m_7200_() {
        return model;
    }

    /** render */
    public void m_7392_(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        // Yaw and partialTick go unused and the model is not posed, unlike Minecraft's renderer,
        // which animates it and draws every layer.
        model.renderToBuffer(pose, buffers.getBuffer(), light, 0, 1, 1, 1, 1);
        model.m_102872_(armor);
        armor.renderToBuffer(pose, buffers.getBuffer(), light, 0, 1, 1, 1, 1);
    }
}
