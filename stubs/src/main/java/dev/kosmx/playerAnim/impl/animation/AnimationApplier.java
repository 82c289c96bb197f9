/*
 * Stand-in for PlayerAnimator's AnimationApplier: a player's animation.
 */
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.core.impl.AnimationProcessor;

public class AnimationApplier extends AnimationProcessor {
}
