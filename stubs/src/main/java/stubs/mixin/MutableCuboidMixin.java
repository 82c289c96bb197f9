/*
 * Stand-in for bendylib's mixin that makes ModelPart.Cube a MutableCuboid;
 * the target already holds the members.
 */
package stubs.mixin;

import io.github.kosmx.bendylib.MutableCuboid;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ModelPart.Cube.class)
public abstract class MutableCuboidMixin implements MutableCuboid {
}
