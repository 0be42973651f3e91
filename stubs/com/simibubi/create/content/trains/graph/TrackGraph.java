// Stand-in for Create's TrackGraph (stubs/): nodes by location, straight edges both ways, edge points on edges.
package com.simibubi.create.content.trains.graph;

import com.simibubi.create.content.trains.signal.TrackEdgePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TrackGraph {
    public final UUID id = UUID.randomUUID();
    private final Map<TrackNodeLocation, TrackNode> nodes = new LinkedHashMap<>();
    private final Map<TrackNode, Map<TrackNode, TrackEdge>> connections = new LinkedHashMap<>();

    public TrackNode addNode(TrackNodeLocation location) {
        return nodes.computeIfAbsent(location, TrackNode::new);
    }

    /** Joins two locations (adding missing nodes) with a straight edge each way; returns the edge a -> b. */
    public TrackEdge connectNodes(TrackNodeLocation a, TrackNodeLocation b) {
        TrackNode n1 = addNode(a), n2 = addNode(b);
        List<TrackEdgePoint> points = new ArrayList<>();
        TrackEdge edge = new TrackEdge(n1, n2, points);
        connections.computeIfAbsent(n1, n -> new LinkedHashMap<>()).put(n2, edge);
        connections.computeIfAbsent(n2, n -> new LinkedHashMap<>()).put(n1, new TrackEdge(n2, n1, points));
        return edge;
    }

    /** Puts a point (whose edgeLocation/position are set) on its edge. */
    public <T extends TrackEdgePoint> T addPoint(T point) {
        // Create's addPoint also takes the point's type and files the point in a per-type store of
        // the graph; here the point goes straight into the list its edge shares with the reverse
        // edge, and a missing edge throws.
        TrackNode n1 = locateNode(point.edgeLocation.getFirst()), n2 = locateNode(point.edgeLocation.getSecond());
        TrackEdge edge = n1 == null || n2 == null ? null : getConnection(Couple.create(n1, n2));
        if (edge == null)
            throw new IllegalArgumentException("No edge " + point.edgeLocation);
        edge.points.add(point);
        return point;
    }

    public TrackNode locateNode(TrackNodeLocation location) {
        return nodes.get(location);
    }

    public Set<TrackNodeLocation> getNodes() {
        return nodes.keySet();
    }

    public Map<TrackNode, TrackEdge> getConnectionsFrom(TrackNode node) {
        return connections.getOrDefault(node, Collections.emptyMap());
    }

    public TrackEdge getConnection(Couple<TrackNode> nodes) {
        return getConnectionsFrom(nodes.getFirst()).get(nodes.getSecond());
    }

    /** Squared distance from the position to the nearest edge (or node) of this graph in the level's dimension. */
    public double distanceToLocationSqr(Level level, Vec3 position) {
        double best = Double.MAX_VALUE;
        for (TrackNode node : nodes.values()) {
            if (!node.getLocation().getDimension().equals(level.dimension()))
                continue;
            best = Math.min(best, node.getLocation().getLocation().distanceToSqr(position));
            for (TrackEdge edge : getConnectionsFrom(node).values()) {
                double length = edge.getLength();
                if (edge.isInterDimensional() || length == 0)
                    continue;
                Vec3 a = node.getLocation().getLocation();
                double t = Math.clamp(position.subtract(a).dot(edge.getDirectionAt(0)) / length, 0, 1);
                best = Math.min(best, edge.getPosition(this, t).distanceToSqr(position));
            }
        }
        return best;
    }
}
