// Stand-in for Create's BezierConnection (stubs/): a curved track between two ends (positions, start points, end axes).
package com.simibubi.create.content.trains.track;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BezierConnection {
    public Couple<BlockPos> bePositions;
    public Couple<Vec3> starts;
    public Couple<Vec3> axes;

    public BezierConnection(Couple<BlockPos> positions, Couple<Vec3> starts, Couple<Vec3> axes) {
        this.bePositions = positions;
        this.starts = starts;
        this.axes = axes;
    }

    /**
     * Length of the control handles: a third of the chord when straight, otherwise the usual circular-arc
     * handle 4/3 * tan(turn/4) * radius for the turn between the two end axes.
     */
    private double getHandleLength() {
        double chord = starts.getFirst().distanceTo(starts.getSecond());
        double cos = Math.clamp(axes.getFirst().normalize().dot(axes.getSecond().normalize().scale(-1)), -1, 1);
        double turn = Math.acos(cos);
        if (turn < 1.0E-4)
            return chord / 3;
        double radius = chord / (2 * Math.sin(turn / 2));
        return 4.0 / 3 * Math.tan(turn / 4) * radius;
    }
}
