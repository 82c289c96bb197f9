/*
 * Stand-in for PlayerAnimator's IAnimatedPlayer, which its mixin adds to AbstractClientPlayer.
 */
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

public interface IAnimatedPlayer {
    AnimationApplier getAnimation();
}
