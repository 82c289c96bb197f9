/*
 * Stand-in for CPM's VanillaModelPart: a vanilla part, or a copy of another.
 */
package com.tom.cpm.shared.model.render;

public interface VanillaModelPart {
    VanillaModelPart getCopyFrom();
}
