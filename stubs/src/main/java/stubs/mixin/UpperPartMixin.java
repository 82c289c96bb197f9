/*
 * Stand-in for PlayerAnimator's mixin that makes ModelPart an IUpperPartHelper;
 * the target already holds the members.
 */
package stubs.mixin;

import dev.kosmx.playerAnim.impl.IUpperPartHelper;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ModelPart.class)
public abstract class UpperPartMixin implements IUpperPartHelper {
}
