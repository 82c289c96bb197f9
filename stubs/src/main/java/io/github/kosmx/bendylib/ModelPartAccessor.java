/*
 * Stand-in for bendylib's ModelPartAccessor: a part's cubes.
 */
package io.github.kosmx.bendylib;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.model.geom.ModelPart;

public final class ModelPartAccessor {
    public static Optional<MutableCuboid> optionalGetCuboid(ModelPart part, int index) {
        return index < part.cubes.size() ? Optional.of((MutableCuboid) part.cubes.get(index)) : Optional.empty();
    }

    public static List<ModelPart.Cube> getCuboids(ModelPart part) {
        return part.cubes;
    }
}
