// Stand-in for Create's TrackShape (stubs/): straight/diagonal/crossing track shapes with their axes.
package com.simibubi.create.content.trains.track;

import java.util.List;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

public enum TrackShape implements StringRepresentable {
    NONE(),
    ZO(new Vec3(0, 0, 1)),
    XO(new Vec3(1, 0, 0)),
    PD(new Vec3(1, 0, 1)),
    ND(new Vec3(-1, 0, 1)),
    /**
     * Create's TrackShape also has ascending shapes and further crossing shapes, which this stub
     * leaves out.
     */
    CR_O(new Vec3(0, 0, 1), new Vec3(1, 0, 0));

    private final List<Vec3> axes;

    TrackShape(Vec3... axes) {
        this.axes = List.of(axes);
    }

    public List<Vec3> getAxes() {
        return axes;
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
