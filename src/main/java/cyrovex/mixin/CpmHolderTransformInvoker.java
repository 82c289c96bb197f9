/*
 * Exposes the private setupTransform of CPM's RedirectHolder as cyrovex$setupTransform. Callers
 * cast a holder to this interface, as CpmEmoteGeometryMixin.doRender0 does.
 */
package cyrovex.mixin;

import com.tom.cpl.math.MatrixStack;
import com.tom.cpm.shared.model.render.ModelRenderManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

@Pseudo
@Mixin(targets = "com.tom.cpm.shared.model.render.ModelRenderManager$RedirectHolder", remap = false)
public interface CpmHolderTransformInvoker {
    @Invoker("setupTransform")
    void cyrovex$setupTransform(MatrixStack matrixStack, ModelRenderManager.RedirectRenderer<?> renderer, boolean inverse);
}
