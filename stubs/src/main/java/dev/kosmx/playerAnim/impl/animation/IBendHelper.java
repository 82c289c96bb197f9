/*
 * Stand-in for PlayerAnimator's IBendHelper, over bendylib's "bend" mutator on a part's first cube.
 */
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.core.util.Pair;

import io.github.kosmx.bendylib.ModelPartAccessor;
import io.github.kosmx.bendylib.impl.BendableCuboid;
import io.github.kosmx.bendylib.impl.IBendable;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

public interface IBendHelper {
    IBendHelper INSTANCE = new IBendHelper() {
        @Override
        public void bend(ModelPart part, Pair<Float, Float> bend) {
            ModelPartAccessor.optionalGetCuboid(part, 0).ifPresent(cube -> {
                if (bend == null) cube.getAndActivateMutator(null);
                else if (cube.getAndActivateMutator("bend") instanceof IBendable bendable)
                    bendable.applyBend(bend.getLeft(), bend.getRight(), positions -> { });
            });
        }

        @Override
        public void initBend(ModelPart part, Direction direction) {
            ModelPartAccessor.optionalGetCuboid(part, 0)
                    .ifPresent(cube -> cube.registerMutator("bend", c -> new BendableCuboid(c, direction)));
        }
    };

    /** Bends the part's cube by (axis, bend); null switches its bend off. */
    void bend(ModelPart part, Pair<Float, Float> bend);

    /** Registers a bend mutator on the part's first cube, fixed at the given end. */
    void initBend(ModelPart part, Direction direction);
}
