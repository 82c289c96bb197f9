/*
 * Stand-in for PlayerAnimator's IUpperPartHelper, which its mixin adds to ModelPart.
 */
package dev.kosmx.playerAnim.impl;

public interface IUpperPartHelper {
    boolean isUpperPart();

    void setUpperPart(boolean upperPart);
}
