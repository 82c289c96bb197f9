/*
 * Stand-in for CPM's ModelRenderManager: the redirect renderer that takes a vanilla part's place,
 * and the holder of a model's redirects.
 */
package com.tom.cpm.shared.model.render;

import com.tom.cpl.math.MatrixStack;
import com.tom.cpl.math.Vec4f;
import com.tom.cpl.render.VBuffers;
import com.tom.cpm.shared.model.RootModelElement;

public class ModelRenderManager {
    public interface RedirectRenderer<P> {
        RedirectHolder getHolder();

        /** the vanilla part that this renderer took the place of */
        P getParent();

        VanillaModelPart getPart();

        Vec4f getColor();

        /** the buffers of the draw in progress */
        VBuffers getVBuffers();

        /** applies the vanilla part's pivot and rotation */
        void translateRotate(MatrixStack matrices);

        /** draws the element's cube into buffers, or into getVBuffers() for null, unless doRender is false */
        void render(RootModelElement element, MatrixStack matrices, VBuffers buffers,
                float red, float green, float blue, float alpha, boolean doRender, boolean doChildren);

        default void doRender0(RootModelElement element, boolean doRender) {
            MatrixStack matrices = new MatrixStack();
            translateRotate(matrices);
            Vec4f color = getColor();
            render(element, matrices, null, color.x, color.y, color.z, color.w, doRender, doRender);
        }
    }

    public static class RedirectHolder {
        /** The player's holder adds no transform of its own around a part, either way. */
        protected void setupTransform(MatrixStack matrices, RedirectRenderer<?> renderer, boolean inverse) {
        }
    }
}
