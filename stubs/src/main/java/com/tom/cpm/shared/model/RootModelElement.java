/*
 * Stand-in for CPM's RootModelElement: the CPM cube drawn for one vanilla part.
 */
package com.tom.cpm.shared.model;

import net.minecraft.client.model.geom.ModelPart;

public class RootModelElement {
    public final PlayerModelParts part;
    public final ModelPart.Cube cube;

    public RootModelElement(PlayerModelParts part, ModelPart.Cube cube) {
        this.part = part;
        this.cube = cube;
    }
}
