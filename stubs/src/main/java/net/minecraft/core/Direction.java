/*
 * Stand-in for Minecraft's Direction (the host).
 */
package net.minecraft.core;

public enum Direction {
    DOWN, UP
}
