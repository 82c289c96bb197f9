/*
 * Stand-in for bendylib's ICuboid: a mutator of a cube.
 */
package io.github.kosmx.bendylib.impl;

public interface ICuboid {
}
