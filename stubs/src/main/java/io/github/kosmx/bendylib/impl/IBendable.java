/*
 * Stand-in for bendylib's IBendable: sets a bend and hands the operation that moves each position.
 */
package io.github.kosmx.bendylib.impl;

import java.util.function.Consumer;

public interface IBendable {
    void applyBend(float axis, float bend, Consumer<Consumer<IPosWithOrigin>> positions);
}
