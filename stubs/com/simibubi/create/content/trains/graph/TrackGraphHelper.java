// Stand-in for Create's TrackGraphHelper (stubs/): finds the graph edge running through a track block.
package com.simibubi.create.content.trains.graph;

import com.simibubi.create.Create;
import com.simibubi.create.content.trains.track.TrackBlock;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TrackGraphHelper {
    /**
     * The edge through the track block's centre (x+0.5, y, z+0.5), parallel to targetAxis. The result's
     * edge first node lies in direction targetAxis * targetDirection, position is the distance from it.
     */
    public static TrackGraphLocation getGraphLocationAt(Level level, BlockPos pos, Direction.AxisDirection targetDirection,
            Vec3 targetAxis) {
        if (!(level.getBlockState(pos).getBlock() instanceof TrackBlock))
            return null;
        Vec3 point = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        Vec3 ahead = targetAxis.normalize().scale(targetDirection == Direction.AxisDirection.POSITIVE ? 1 : -1);
        TrackGraphLocation best = null;
        double bestDistance = 1.0;
        for (TrackGraph graph : Create.RAILWAYS.trackNetworks.values()) {
            for (TrackNodeLocation location : graph.getNodes()) {
                TrackNode node = graph.locateNode(location);
                if (!location.getDimension().equals(level.dimension()))
                    continue;
                for (TrackEdge edge : graph.getConnectionsFrom(node).values()) {
                    double length = edge.getLength();
                    // Only edges running along the wanted direction (node1 behind, node2 ahead).
                    if (edge.isInterDimensional() || length == 0 || edge.getDirectionAt(0).dot(ahead) < 0.99)
                        continue;
                    double along = point.subtract(location.getLocation()).dot(edge.getDirectionAt(0));
                    if (along < 0 || along > length)
                        continue;
                    double off = edge.getPosition(graph, along / length).distanceTo(point);
                    if (off >= bestDistance)
                        continue;
                    bestDistance = off;
                    best = new TrackGraphLocation();
                    best.graph = graph;
                    best.edge = Couple.create(edge.node2.getLocation(), edge.node1.getLocation());
                    best.position = length - along;
                }
            }
        }
        return best;
    }
}
