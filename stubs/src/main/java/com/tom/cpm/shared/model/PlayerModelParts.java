/*
 * Stand-in for CPM's PlayerModelParts: the vanilla parts that a CPM model takes over.
 */
package com.tom.cpm.shared.model;

import com.tom.cpm.shared.model.render.VanillaModelPart;

public enum PlayerModelParts implements VanillaModelPart {
    HEAD, BODY, RIGHT_ARM, LEFT_ARM, RIGHT_LEG, LEFT_LEG;

    @Override
    public VanillaModelPart getCopyFrom() {
        return null;
    }
}
