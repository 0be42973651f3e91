// Stand-in for Create's Carriage (stubs/): one car of a train with its leading and trailing travelling points.
package com.simibubi.create.content.trains.entity;

import com.simibubi.create.content.trains.graph.TrackGraph;

import net.minecraft.world.phys.Vec3;

public class Carriage {
    public Train train;
    private final TravellingPoint leading;
    private final TravellingPoint trailing;

    public Carriage(TravellingPoint leading, TravellingPoint trailing) {
        this.leading = leading;
        this.trailing = trailing;
    }

    public TravellingPoint getLeadingPoint() {
        return leading;
    }

    public TravellingPoint getTrailingPoint() {
        return trailing;
    }

    /** Moves both points along the graph, going straight at junctions. */
    public void travel(TrackGraph graph, double distance) {
        for (TravellingPoint point : new TravellingPoint[] {leading, trailing})
            if (point != null && point.edge != null)
                point.travel(graph, distance, point.steer(TravellingPoint.SteerDirection.NONE, new Vec3(0, 1, 0)),
                        (d, p) -> false, point.ignoreTurns(), portal -> true);
    }
}
