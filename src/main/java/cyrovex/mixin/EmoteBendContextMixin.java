/*
 * Hooks the start and each return of the player renderer's render method (m_7392_) so that
 * EmoteBendContext holds this player for everything drawn in between. The HEAD and RETURN hooks
 * pair up around one render call, so nested renders of other players open and close their own
 * frames inside it. The method is named with remap = false, so Mixin matches that name exactly as
 * written.
 */
package cyrovex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import cyrovex.client.EmoteBendContext;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerRenderer.class)
public abstract class EmoteBendContextMixin {
    /**
     * Pushes the player and its animation for everything drawn during this render; RETURN pops it.
     */
    @Inject(method = "m_7392_(Lnet/minecraft/client/player/AbstractClientPlayer;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), remap = false)
    private void cyrovex$beginEmote(AbstractClientPlayer player, float yaw, float partialTick, PoseStack matrices,
            MultiBufferSource buffers, int light, CallbackInfo info) {
        // Only the player and the partial tick are passed on; the pose, buffers and light go
        // unused here.
        EmoteBendContext.begin(player, partialTick);
    }

    @Inject(method = "m_7392_(Lnet/minecraft/client/player/AbstractClientPlayer;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("RETURN"), remap = false)
    private void cyrovex$endEmote(CallbackInfo info) {
        // The frame opened at HEAD closes here, so EmoteBendContext.player() is null again once
        // the render has returned.
        EmoteBendContext.end();
    }
}
