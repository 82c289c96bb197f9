/*
 * Stand-in for bendylib's MutableCuboid, which its mixin adds to ModelPart.Cube: named mutators,
 * built on their first activation, one of them active at a time.
 */
package io.github.kosmx.bendylib;

import io.github.kosmx.bendylib.impl.ICuboid;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Tuple;

public interface MutableCuboid {
    void registerMutator(String name, Function<ModelPart.Cube, ICuboid> factory);

    boolean hasMutator(String name);

    ICuboid getMutator(String name);

    Tuple<String, ICuboid> getActiveMutator();

    ICuboid getAndActivateMutator(String name);
}
