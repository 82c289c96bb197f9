/*
 * Stand-in for Minecraft's PoseStack (the host): a stack of JOML matrices.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.List;

import org.joml.Matrix4f;

public class PoseStack {
    private final ArrayDeque<Pose> poses = new ArrayDeque<>(List.of(new Pose(new Matrix4f())));

    /** last */
    public Pose m_85850_() {
        return poses.peek();
    }

    public void push() {
        poses.push(new Pose(new Matrix4f(m_85850_().m_252922_())));
    }

    public void pop() {
        poses.pop();
    }

    /** A pose; m_252922_ is its matrix. */
    public record Pose(Matrix4f m_252922_) {
    }
}
