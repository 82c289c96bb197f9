/*
 * Stand-in for PlayerAnimator's Helper: whether limbs bend is a setting, on by default.
 */
package dev.kosmx.playerAnim.impl;

public final class Helper {
    private static boolean bendEnabled = true;

    public static boolean isBendEnabled() {
        return bendEnabled;
    }

    public static void setBendEnabled(boolean enabled) {
        bendEnabled = enabled;
    }
}
