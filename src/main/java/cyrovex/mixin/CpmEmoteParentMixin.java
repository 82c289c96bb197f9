/*
 * Hooks into the CPM vanilla redirect renderer (applied only if that class exists) so
 * CpmEmoteBends sees each part as it draws. Before the part's render call, the hidden-parent state
 * is synced. renderParent is bracketed by CpmEmoteBends.parent, called with false at its start and
 * true at its return.
 */
package cyrovex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import cyrovex.client.CpmEmoteBends;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.tom.cpm.client.PlayerRenderManager$RedirectModelRendererVanilla", remap = false)
public abstract class CpmEmoteParentMixin {
    /**
     * Runs before every render call of this part, before any of its drawing. The raw cast assumes
     * the target class implements RedirectRenderer.
     */
    @Inject(method = "m_104306_", at = @At("HEAD"))
    private void cyrovex$maskedEmotePose(PoseStack matrices, VertexConsumer vertices, int light, int overlay,
            float red, float green, float blue, float alpha, CallbackInfo info) {
        CpmEmoteBends.syncHiddenParent((ModelRenderManager.RedirectRenderer) this);
    }

    @Inject(method = "renderParent", at = @At("HEAD"))
    private void cyrovex$bendOriginalLimb(CallbackInfo info) {
        CpmEmoteBends.parent((ModelRenderManager.RedirectRenderer) this, false);
    }

    /**
     * Pairs with the HEAD hook above. The RETURN hook is not reached when renderParent throws.
     */
    @Inject(method = "renderParent", at = @At("RETURN"))
    private void cyrovex$restoreOriginalLimb(CallbackInfo info) {
        CpmEmoteBends.parent((ModelRenderManager.RedirectRenderer) this, true);
    }
}
