/*
 * Stand-in for CPM's PlayerRenderManager: binding a CPM model to a player model swaps a redirect
 * renderer in for each part that the model has an element for. The redirect draws the vanilla part
 * through renderParent(), then its CPM cube through doRender0, over the same consumer.
 */
package com.tom.cpm.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tom.cpl.math.MatrixStack;
import com.tom.cpl.math.Vec4f;
import com.tom.cpl.render.VBuffers;
import com.tom.cpl.render.VertexBuffer;
import com.tom.cpm.shared.model.RootModelElement;
import com.tom.cpm.shared.model.render.ModelRenderManager.RedirectHolder;
import com.tom.cpm.shared.model.render.ModelRenderManager.RedirectRenderer;
import com.tom.cpm.shared.model.render.VanillaModelPart;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class PlayerRenderManager {
    public static void bind(HumanoidModel<?> model, RootModelElement... elements) {
        RedirectHolder holder = new RedirectHolder();
        for (RootModelElement element : elements) {
            (switch (element.part) {
                case HEAD -> new RedirectModelRendererVanilla(holder, model.f_102808_, element, p -> model.f_102808_ = p);
                case BODY -> new RedirectModelRendererVanilla(holder, model.f_102810_, element, p -> model.f_102810_ = p);
                case RIGHT_ARM -> new RedirectModelRendererVanilla(holder, model.f_102811_, element, p -> model.f_102811_ = p);
                case LEFT_ARM -> new RedirectModelRendererVanilla(holder, model.f_102812_, element, p -> model.f_102812_ = p);
                case RIGHT_LEG -> new RedirectModelRendererVanilla(holder, model.f_102813_, element, p -> model.f_102813_ = p);
                case LEFT_LEG -> new RedirectModelRendererVanilla(holder, model.f_102814_, element, p -> model.f_102814_ = p);
            }).swapIn();
        }
    }

    public abstract static class RedirectModelRendererBase extends ModelPart implements RedirectRenderer<ModelPart> {
        protected final RootModelElement element;
        protected VBuffers buffers;
        private final RedirectHolder holder;
        private final ModelPart parent;
        private final Consumer<ModelPart> field;

        protected RedirectModelRendererBase(RedirectHolder holder, ModelPart parent, RootModelElement element,
                Consumer<ModelPart> field) {
            super(List.of(), Map.of());
            this.holder = holder;
            this.parent = parent;
            this.element = element;
            this.field = field;
            m_104315_(parent);
        }

        /** Puts this renderer in the model's field in place of the parent. */
        public ModelPart swapIn() {
            field.accept(this);
            return this;
        }

        @Override
        public RedirectHolder getHolder() {
            return holder;
        }

        @Override
        public ModelPart getParent() {
            return parent;
        }

        @Override
        public VanillaModelPart getPart() {
            return element.part;
        }

        @Override
        public Vec4f getColor() {
            return new Vec4f(1, 1, 1, 1);
        }

        @Override
        public VBuffers getVBuffers() {
            return buffers;
        }

        @Override
        public void translateRotate(MatrixStack matrices) {
            transform(matrices.getLast().getMatrix().matrix);
        }

        @Override
        public void render(RootModelElement element, MatrixStack matrices, VBuffers buffers,
                float red, float green, float blue, float alpha, boolean doRender, boolean doChildren) {
            if (!doRender) return;
            VertexBuffer out = (buffers == null ? this.buffers : buffers).getBuffer();
            element.cube.vertices(matrices.getLast().getMatrix().matrix, v ->
                    out.addVertex(v[0], v[1], v[2], red, green, blue, alpha, v[3], v[4], v[5], v[6], v[7]));
        }
    }

    public static class RedirectModelRendererVanilla extends RedirectModelRendererBase {
        private PoseStack pose;
        private VertexConsumer consumer;
        private int light, overlay;

        public RedirectModelRendererVanilla(RedirectHolder holder, ModelPart parent, RootModelElement element,
                Consumer<ModelPart> field) {
            super(holder, parent, element, field);
        }

        @Override
        public void m_104306_(PoseStack pose, VertexConsumer consumer, int light, int overlay,
                float red, float green, float blue, float alpha) {
            this.pose = pose;
            this.consumer = consumer;
            this.light = light;
            this.overlay = overlay;
            if (!f_104207_) return;
            Matrix4f matrix = new Matrix4f(pose.m_85850_().m_252922_());
            Matrix3f normals = new Matrix3f(matrix).invert().transpose();
            buffers = new VBuffers(new VertexBuffer() {
                @Override
                public VertexBuffer pos(float x, float y, float z) {
                    Vector3f p = matrix.transformPosition(x, y, z, new Vector3f());
                    consumer.m_5483_(p.x, p.y, p.z);
                    return this;
                }

                @Override
                public VertexBuffer color(float red, float green, float blue, float alpha) {
                    consumer.m_6122_((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
                    return this;
                }

                @Override
                public VertexBuffer tex(float u, float v) {
                    consumer.m_7421_(u, v).m_7122_(overlay & 0xFFFF, overlay >> 16).m_7120_(light & 0xFFFF, light >> 16);
                    return this;
                }

                @Override
                public VertexBuffer normal(float x, float y, float z) {
                    Vector3f n = normals.transform(x, y, z, new Vector3f()).normalize();
                    consumer.m_5601_(n.x, n.y, n.z);
                    return this;
                }

                @Override
                public void endVertex() {
                    consumer.m_5752_();
                }

                @Override
                public void finish() {
                }
            }, false);
            renderParent();
            doRender0(element, true);
        }

        /** Draws the vanilla part in this renderer's pose. */
        public void renderParent() {
            getParent().m_104315_(this);
            getParent().m_104306_(pose, consumer, light, overlay, 1, 1, 1, 1);
        }
    }
}
