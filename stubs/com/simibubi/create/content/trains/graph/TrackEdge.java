// Stand-in for Create's TrackEdge (stubs/): a straight edge node1 -> node2; both directions share one edge-point list.
package com.simibubi.create.content.trains.graph;

import com.simibubi.create.content.trains.signal.TrackEdgePoint;

import java.util.List;

import net.minecraft.world.phys.Vec3;

public class TrackEdge {
    public TrackNode node1;
    public TrackNode node2;
    final List<TrackEdgePoint> points;

    TrackEdge(TrackNode node1, TrackNode node2, List<TrackEdgePoint> points) {
        this.node1 = node1;
        this.node2 = node2;
        this.points = points;
    }

    public List<TrackEdgePoint> getPoints() {
        return points;
    }

    public double getLength() {
        return node1.getLocation().getLocation().distanceTo(node2.getLocation().getLocation());
    }

    public Vec3 getPosition(TrackGraph graph, double t) {
        Vec3 a = node1.getLocation().getLocation();
        return a.add(node2.getLocation().getLocation().subtract(a).scale(t));
    }

    /**
     * Ignores t, because the edges here are straight; Create's edges can be curves whose direction
     * changes along t.
     */
    public Vec3 getDirectionAt(double t) {
        return node2.getLocation().getLocation().subtract(node1.getLocation().getLocation()).normalize();
    }

    public boolean isInterDimensional() {
        return !node1.getLocation().getDimension().equals(node2.getLocation().getDimension());
    }
}
