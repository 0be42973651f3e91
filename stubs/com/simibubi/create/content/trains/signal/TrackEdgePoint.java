// Stand-in for Create's TrackEdgePoint (stubs/): a point on an edge, position measured from edgeLocation.getFirst().
package com.simibubi.create.content.trains.signal;

import com.simibubi.create.content.trains.graph.TrackEdge;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;

import java.util.UUID;

import net.createmod.catnip.data.Couple;

public abstract class TrackEdgePoint {
    public UUID id = UUID.randomUUID();
    public Couple<TrackNodeLocation> edgeLocation;
    public double position;

    public void setLocation(Couple<TrackNodeLocation> nodes, double position) {
        this.edgeLocation = nodes;
        this.position = position;
    }

    public double getLocationOn(TrackEdge edge) {
        return edge.node1.getLocation().equals(edgeLocation.getFirst()) ? position : edge.getLength() - position;
    }

    /** Primary side: approached from edgeLocation.getFirst(), i.e. travelling first -> second. */
    public boolean isPrimary(TrackNode approachNode) {
        return approachNode.getLocation().equals(edgeLocation.getFirst());
    }

    public boolean canApproachFrom(TrackNode side) {
        return true;
    }
}
