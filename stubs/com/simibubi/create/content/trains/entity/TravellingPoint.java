// Stand-in for Create's TravellingPoint (stubs/): a spot on edge node1 -> node2 (position from node1) that walks the graph.
package com.simibubi.create.content.trains.entity;

import com.simibubi.create.content.trains.graph.TrackEdge;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;
import com.simibubi.create.content.trains.signal.TrackEdgePoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map.Entry;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.data.Pair;
import net.minecraft.world.phys.Vec3;

public class TravellingPoint {
    public TrackNode node1, node2;
    public TrackEdge edge;
    public double position;
    public boolean upsideDown;

    public enum SteerDirection { NONE, LEFT, RIGHT }

    /** Picks the next edge at a junction; the Boolean tells whether the point travels forwards. */
    public interface ITrackSelector
            extends BiFunction<TrackGraph, Pair<Boolean, List<Entry<TrackNode, TrackEdge>>>, Entry<TrackNode, TrackEdge>> {
    }

    /** Gets the signed distance travelled and (point, (node ahead, node behind)); true stops the travel there. */
    public interface IEdgePointListener extends BiPredicate<Double, Pair<TrackEdgePoint, Couple<TrackNode>>> {
    }

    public interface ITurnListener extends BiConsumer<Double, TrackEdge> {
    }

    /** Asked before crossing into another dimension; true stops the travel. */
    public interface IPortalListener extends Predicate<Couple<TrackNodeLocation>> {
    }

    public TravellingPoint() {
    }

    public TravellingPoint(TrackNode node1, TrackNode node2, TrackEdge edge, double position, boolean upsideDown) {
        this.node1 = node1;
        this.node2 = node2;
        this.edge = edge;
        this.position = position;
        this.upsideDown = upsideDown;
    }

    public ITurnListener ignoreTurns() {
        return (distance, turn) -> {
        };
    }

    /** NONE keeps the straightest way; LEFT/RIGHT take the exit furthest to that side (seen with upNormal up). */
    public ITrackSelector steer(SteerDirection direction, Vec3 upNormal) {
        return (graph, pair) -> {
            Vec3 heading = edge.getDirectionAt(1).scale(pair.getFirst() ? 1 : -1);
            Vec3 right = heading.cross(upNormal);
            Entry<TrackNode, TrackEdge> best = null;
            double bestScore = Double.NEGATIVE_INFINITY;
            for (Entry<TrackNode, TrackEdge> option : pair.getSecond()) {
                Vec3 dir = option.getValue().getDirectionAt(0);
                double score = switch (direction) {
                    case NONE -> dir.dot(heading);
                    case RIGHT -> dir.dot(right);
                    case LEFT -> -dir.dot(right);
                };
                if (score > bestScore) {
                    bestScore = score;
                    best = option;
                }
            }
            return best;
        };
    }

    public Vec3 getPosition(TrackGraph graph) {
        return edge.getPosition(graph, position / edge.getLength());
    }

    /**
     * Moves by distance (negative = towards node1), reporting edge points passed in order. Stops where
     * the listener returns true, at a dead end, or before a portal the portal listener refuses.
     * Returns the signed distance moved.
     */
    public double travel(TrackGraph graph, double distance, ITrackSelector trackSelector, IEdgePointListener signalListener,
            ITurnListener turnListener, IPortalListener portalListener) {
        // travel never calls turnListener, since the edges here are straight; Create's travel
        // reports each curved edge it enters to that listener.
        if (edge == null || distance == 0)
            return 0;
        boolean forward = distance > 0;
        double sign = forward ? 1 : -1;
        double left = Math.abs(distance), done = 0;
        boolean firstEdge = true;
        while (true) {
            double start = position;
            double end = forward ? Math.min(edge.getLength(), start + left) : Math.max(0, start - left);
            List<TrackEdgePoint> passed = new ArrayList<>();
            for (TrackEdgePoint point : edge.getPoints()) {
                double at = point.getLocationOn(edge);
                boolean beyondStart = forward ? at > start : at < start;
                boolean beforeEnd = forward ? at <= end : at >= end;
                if ((beyondStart || !firstEdge && at == start) && beforeEnd)
                    passed.add(point);
            }
            TrackEdge current = edge;
            passed.sort(Comparator.comparingDouble(p -> sign * p.getLocationOn(current)));
            Couple<TrackNode> nodes = forward ? Couple.create(node2, node1) : Couple.create(node1, node2);
            for (TrackEdgePoint point : passed) {
                double at = point.getLocationOn(edge);
                double travelled = done + Math.abs(at - start);
                if (signalListener.test(sign * travelled, Pair.of(point, nodes))) {
                    position = at;
                    return sign * travelled;
                }
            }
            done += Math.abs(end - start);
            left -= Math.abs(end - start);
            position = end;
            if (left <= 1.0E-9)
                return sign * done;

            TrackNode at = forward ? node2 : node1, back = forward ? node1 : node2;
            List<Entry<TrackNode, TrackEdge>> options = new ArrayList<>();
            for (Entry<TrackNode, TrackEdge> option : graph.getConnectionsFrom(at).entrySet())
                if (option.getKey() != back)
                    options.add(option);
            Entry<TrackNode, TrackEdge> next = options.size() == 1 ? options.getFirst()
                    : options.isEmpty() ? null : trackSelector.apply(graph, Pair.of(forward, options));
            if (next == null || next.getValue().isInterDimensional()
                    && portalListener.test(Couple.create(at.getLocation(), next.getKey().getLocation())))
                return sign * done;
            if (forward) {
                node1 = at;
                node2 = next.getKey();
                edge = next.getValue();
                position = 0;
            } else {
                node1 = next.getKey();
                node2 = at;
                edge = graph.getConnection(Couple.create(node1, node2));
                position = edge.getLength();
            }
            firstEdge = false;
        }
    }
}
