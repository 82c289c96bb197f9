/*
 * Stand-in for Minecraft's Tuple (the host); m_14418_ is its first value.
 */
package net.minecraft.util;

public record Tuple<A, B>(A m_14418_, B m_14419_) {
}
