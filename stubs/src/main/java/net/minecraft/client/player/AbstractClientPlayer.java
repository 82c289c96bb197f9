/*
 * Stand-in for Minecraft's AbstractClientPlayer (the host), holding the animation that
 * PlayerAnimator gives each player (the stubs' own mixin makes it an IAnimatedPlayer, as
 * PlayerAnimator's does).
 */
package net.minecraft.client.player;

import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

public class AbstractClientPlayer {
    private final AnimationApplier animation = new AnimationApplier();

    public AnimationApplier getAnimation() {
        return animation;
    }
}
