/*
 * Stand-in for bendylib's "bend" mutator: the moving half of the cube (the lower for UP, the upper
 * for DOWN) turns by the bend about the axis (cos(-axis), 0, sin(-axis)) through the cube's centre;
 * points on the centre plane turn by half.
 */
package io.github.kosmx.bendylib.impl;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class BendableCuboid implements ICuboid, IBendable {
    private final Vector3f centre;
    private final float moving;
    private Quaternionf full = new Quaternionf(), half = new Quaternionf();

    public BendableCuboid(ModelPart.Cube cube, Direction direction) {
        centre = new Vector3f(cube.min).add(cube.max).mul(0.5f);
        moving = direction == Direction.UP ? 1 : -1;
    }

    @Override
    public void applyBend(float axis, float bend, Consumer<Consumer<IPosWithOrigin>> positions) {
        Quaternionf full = new Quaternionf().rotateAxis(bend, (float) Math.cos(-axis), 0, (float) Math.sin(-axis));
        Quaternionf half = new Quaternionf().rotateAxis(bend / 2, (float) Math.cos(-axis), 0, (float) Math.sin(-axis));
        this.full = full;
        this.half = half;
        positions.accept(position -> position.setPos(move(position.getOriginalPos(), full, half)));
    }

    /** Where the cube draws a point (model units) under its current bend. */
    public Vector3f move(Vector3f point) {
        return move(point, full, half);
    }

    private Vector3f move(Vector3f point, Quaternionf full, Quaternionf half) {
        float side = (point.y - centre.y) * moving;
        if (side < 0) return new Vector3f(point);
        return new Vector3f(point).sub(centre).rotate(side == 0 ? half : full).add(centre);
    }
}
