// Stand-in for Create's TrackGraphLocation (stubs/): a spot on a graph edge, position measured from edge.getFirst().
package com.simibubi.create.content.trains.graph;

import net.createmod.catnip.data.Couple;

public class TrackGraphLocation {
    public TrackGraph graph;
    public Couple<TrackNodeLocation> edge;
    public double position;
}
