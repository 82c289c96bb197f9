/*
 * Stand-in for PlayerAnimator's mixin that makes AbstractClientPlayer an IAnimatedPlayer;
 * the target already holds the members.
 */
package stubs.mixin;

import dev.kosmx.playerAnim.impl.IAnimatedPlayer;

import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AbstractClientPlayer.class)
public abstract class AnimatedPlayerMixin implements IAnimatedPlayer {
}
