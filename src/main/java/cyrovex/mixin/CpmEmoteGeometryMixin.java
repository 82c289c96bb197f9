/*
 * Hooks into the CPM redirect renderer base (applied only if that class exists) to change how
 * redirected player parts take their pose and draw. When swapIn returns, the renderer takes the
 * upper-part flag of its parent. doRender0 builds the part's transform on a fresh matrix stack
 * through the holder's setupTransform, then renders in one of three ways: without drawing, as a
 * covered part, or drawing through buffers wrapped by CpmEmoteBends.
 */
package cyrovex.mixin;

import com.tom.cpl.math.MatrixStack;
import com.tom.cpl.math.Vec4f;
import com.tom.cpl.render.VBuffers;
import com.tom.cpm.shared.model.RootModelElement;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import dev.kosmx.playerAnim.impl.IUpperPartHelper;

import cyrovex.client.CpmEmoteBends;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.tom.cpm.client.PlayerRenderManager$RedirectModelRendererBase", remap = false)
public abstract class CpmEmoteGeometryMixin implements ModelRenderManager.RedirectRenderer<ModelPart> {
    /**
     * Runs after swapIn returns. If either the parent or this renderer does not implement
     * IUpperPartHelper, the flag is left unchanged.
     */
    @Inject(method = "swapIn()Lnet/minecraft/client/model/geom/ModelPart;", at = @At("RETURN"))
    private void cyrovex$inheritUpperBody(CallbackInfoReturnable<ModelPart> info) {
        if (getParent() instanceof IUpperPartHelper parent && this instanceof IUpperPartHelper child)
            child.setUpperPart(parent.isUpperPart());
    }

    public void doRender0(RootModelElement part, boolean doRender) {
        ModelRenderManager.RedirectHolder holder = getHolder();
        // The stack starts empty, so the final matrix holds only the holder transform with inverse
        // true, then translateRotate, then the holder transform with inverse false; matrix
        // products do not commute, so these three calls must keep this order.
        MatrixStack matrices = new MatrixStack();
        CpmHolderTransformInvoker invoker = (CpmHolderTransformInvoker) holder;
        invoker.cyrovex$setupTransform(matrices, this, true);
        translateRotate(matrices);
        invoker.cyrovex$setupTransform(matrices, this, false);
        // With doRender false, renders with null buffers, white color and both trailing flags
        // false.
        if (!doRender) {
            render(part, matrices, null, 1, 1, 1, 1, false, false);
            return;
        }
        // A covered part gets null buffers and white colour like the non-render path above, but
        // with both trailing flags true.
        if (CpmEmoteBends.covered(getPart())) {
            render(part, matrices, null, 1, 1, 1, 1, true, true);
            return;
        }
        Vec4f color = getColor();
        VBuffers source = getVBuffers();
        VBuffers buffers = source.isBatched() ? source : source.replay();
        render(part, matrices, CpmEmoteBends.wrap(buffers, matrices, getPart()),
                color.x, color.y, color.z, color.w, true, true);
        if (!source.isBatched()) buffers.finishAll();
    }
}
