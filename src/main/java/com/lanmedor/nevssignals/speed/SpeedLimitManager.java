/*
 * Keeps a per-dimension registry of speed boards that have a usable track target, and applies
 * their speed values to trains that cross them. refresh adds or drops a board according to its
 * current state, and unregister drops it outright. tickTrain and physicsLimit scan the registry
 * for boards whose track point a train's leading point has just passed in the board's direction.
 * Entries are weak references keyed by block position, and tickTrain prunes stale ones as it goes.
 * A dimension map is removed once it empties, so lookups can stop at null, and a diverging board
 * only applies while its linked switch is set to the board's route.
 */
package com.lanmedor.nevssignals.speed;

import com.lanmedor.nevssignals.SpeedBoardBlock;
import com.lanmedor.nevssignals.SpeedBoardBlockEntity;
import com.railwayteam.railways.content.switches.TrackSwitchBlockEntity;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.entity.TravellingPoint;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackGraphLocation;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class SpeedLimitManager {
    /**
     * Weak references let a board entity be collected even if unregister is never called;
     * tickTrain later drops the cleared entry.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, WeakReference<SpeedBoardBlockEntity>>> BOUND_BOARDS =
            new HashMap<>();

    private SpeedLimitManager() {
    }

    /**
     * Call this whenever a board's state changes. Boards whose level is not a ServerLevel, such as
     * client copies, are ignored.
     */
    public static void refresh(SpeedBoardBlockEntity board) {
        if (!(board.getLevel() instanceof ServerLevel level))
            return;

        Map<BlockPos, WeakReference<SpeedBoardBlockEntity>> boards =
                BOUND_BOARDS.computeIfAbsent(level.dimension(), dimension -> new HashMap<>());
        // The position is stored immutable so that a mutable position changing later cannot break
        // the map key.
        BlockPos key = board.getBlockPos().immutable();
        boolean diverging = board.getBlockState().getBlock() instanceof SpeedBoardBlock speedBlock
                && speedBlock.isDiverging();
        // A diverging board needs both a track and a junction target, while a plain board needs
        // only a track target.
        boolean targetReady = diverging ? board.hasTrackTarget() && board.hasJunctionTarget()
                : board.hasTrackTarget();
        // Removed, warning or incomplete boards are taken out rather than stored, and a dimension
        // map that becomes empty is dropped.
        if (board.isRemoved() || board.isWarning() || !targetReady) {
            boards.remove(key);
            if (boards.isEmpty())
                BOUND_BOARDS.remove(level.dimension());
            return;
        }

        // Putting again at the same position replaces the earlier reference, so repeated refreshes
        // leave one entry.
        boards.put(key, new WeakReference<>(board));
    }

    public static void unregister(SpeedBoardBlockEntity board) {
        if (!(board.getLevel() instanceof ServerLevel level))
            return;

        Map<BlockPos, WeakReference<SpeedBoardBlockEntity>> boards = BOUND_BOARDS.get(level.dimension());
        if (boards == null)
            return;

        boards.remove(board.getBlockPos());
        if (boards.isEmpty())
            BOUND_BOARDS.remove(level.dimension());
    }

    /**
     * Sets the train's limit from every registered board whose point the train's front end passed
     * this tick. Trains that are stopped (|speed| under 1e-6) or have no graph or carriages are
     * skipped.
     */
    public static void tickTrain(ServerLevel level, Train train) {
        if (train.graph == null || train.carriages.isEmpty() || Math.abs(train.speed) < 1.0E-6)
            return;

        Map<BlockPos, WeakReference<SpeedBoardBlockEntity>> boards = BOUND_BOARDS.get(level.dimension());
        if (boards == null || boards.isEmpty())
            return;

        // The front end depends on direction. Forward (speed >= 0) uses the first carriage's
        // leading point, and reversing uses the last carriage's trailing point.
        Carriage endCarriage = train.speed >= 0.0 ? train.carriages.getFirst()
                : train.carriages.getLast();
        TravellingPoint front = train.speed >= 0.0 ? endCarriage.getLeadingPoint() : endCarriage.getTrailingPoint();
        if (front == null || front.node1 == null || front.node2 == null || front.edge == null)
            return;

        Iterator<Map.Entry<BlockPos, WeakReference<SpeedBoardBlockEntity>>> it = boards.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, WeakReference<SpeedBoardBlockEntity>> entry = it.next();
            SpeedBoardBlockEntity board = entry.getValue().get();
            // Entries are removed through the iterator, which keeps the loop from failing on a
            // changed map. This covers boards that were collected, removed or moved to another
            // level.
            if (board == null || board.isRemoved() || board.getLevel() != level) {
                it.remove();
                continue;
            }

            boolean diverging = board.getBlockState().getBlock() instanceof SpeedBoardBlock speedBlock
                    && speedBlock.isDiverging();
            boolean targetReady = diverging ? board.hasTrackTarget() && board.hasJunctionTarget()
                    : board.hasTrackTarget();
            // Boards that became warnings or lost a target are pruned here as well, mirroring
            // refresh.
            if (board.isWarning() || !targetReady) {
                it.remove();
                continue;
            }
            // A diverging board whose switch is not set is skipped but stays registered, so it
            // applies once the switch is thrown.
            if (diverging && !junctionRouteIsSet(level, board))
                continue;

            TrackGraphLocation target = board.resolveTrackLocation(level);
            if (target == null || target.graph != train.graph)
                continue;

            Double progress = progressInBoardDirection(train, front, target);
            if (progress == null)
                continue;

            // Converts the board's position into the same frame as progress. Example: edge length
            // 10 and target.position 3 give targetPosition 7; progress 7.2 then gives passedBy
            // 0.2.
            double targetPosition = front.edge.getLength() - target.position;
            double passedBy = progress - targetPosition;
            // The window is at least 0.35 blocks, or one tick of travel plus 0.25, so a fast train
            // cannot jump past the point between ticks; speed 1.0 gives 1.25. Down to -0.02 is
            // accepted as rounding just short of the point. When several boards match, the last
            // one in the loop sets the limit.
            double catchWindow = Math.max(0.35, Math.abs(train.speed) + 0.25);
            if (passedBy < -0.02 || passedBy > catchWindow)
                continue;

            ((SpeedLimitedTrain) train).nevs$setSpeedLimitMph(board.getOwnSpeed());
        }

        if (boards.isEmpty())
            BOUND_BOARDS.remove(level.dimension());
    }

    /**
     * Returns the limit for one travelling point at a signed speed: currentLimit unless a board is
     * crossed within one step. Unlike tickTrain, it never changes the registry.
     */
    public static int physicsLimit(ServerLevel level, TrackGraph graph, TravellingPoint point, double signedSpeed,
            int currentLimit) {
        if (graph == null || point == null || point.edge == null || point.node1 == null || point.node2 == null
                || Math.abs(signedSpeed) < 1.0E-5) {
            return currentLimit;
        }

        Map<BlockPos, WeakReference<SpeedBoardBlockEntity>> boards = BOUND_BOARDS.get(level.dimension());
        if (boards == null)
            return currentLimit;

        double closestCrossing = Double.POSITIVE_INFINITY;
        int limit = currentLimit;
        for (WeakReference<SpeedBoardBlockEntity> reference : boards.values()) {
            SpeedBoardBlockEntity board = reference.get();
            // Because && binds tighter than ||, the junction clause only applies to boards whose
            // block is a diverging SpeedBoardBlock.
            if (board == null || board.isRemoved() || board.getLevel() != level || board.isWarning()
                    || board.getBlockState().getBlock() instanceof SpeedBoardBlock block && block.isDiverging()
                    && (!board.hasJunctionTarget() || !junctionRouteIsSet(level, board))) {
                continue;
            }

            TrackGraphLocation target = board.resolveTrackLocation(level);
            if (target == null || target.graph != graph)
                continue;

            boolean positive = signedSpeed > 0.0;
            // Positive speed travels from node1 to node2. The board's edge must run the opposite
            // way (second to first) for the board to face this travel.
            TrackNodeLocation from = positive ? point.node1.getLocation() : point.node2.getLocation();
            TrackNodeLocation to = positive ? point.node2.getLocation() : point.node1.getLocation();
            if (!from.equals(target.edge.getSecond()) || !to.equals(target.edge.getFirst()))
                continue;

            double progress = positive ? point.position : point.edge.getLength() - point.position;
            double passed = progress - (point.edge.getLength() - target.position);
            // The window is one twentieth of the speed plus 0.05; signedSpeed 10 gives 0.55 blocks
            // past the point.
            if (passed < 0.0 || passed > Math.abs(signedSpeed) / 20.0 + 0.05)
                continue;
            // When several boards are crossed, the nearest crossing (smallest passed) wins, and on
            // a tie the first one found is kept.
            if (passed >= closestCrossing)
                continue;

            closestCrossing = passed;
            limit = Math.min(125, board.getOwnSpeed());
        }
        return limit;
    }

    /**
     * True only when the board's switch is in the train's dimension, its block entity is a
     * TrackSwitchBlockEntity, and it is reversed toward the board's route.
     */
    private static boolean junctionRouteIsSet(ServerLevel trainLevel, SpeedBoardBlockEntity board) {
        if (board.getJunctionDimension() == null || !trainLevel.dimension().equals(board.getJunctionDimension()))
            return false;
        if (!(trainLevel.getBlockEntity(board.getJunctionSwitch()) instanceof TrackSwitchBlockEntity switchEntity))
            return false;

        return switch (board.getJunctionRoute()) {
            case LEFT -> switchEntity.isReverseLeft();
            case RIGHT -> switchEntity.isReverseRight();
        };
    }

    /**
     * Returns the distance along the point's edge in the board's direction, or null when the
     * point's edge is not the board's edge in a matching orientation. Forward travel needs the
     * nodes reversed relative to the target; reverse travel needs them in the same order and
     * measures from the other end.
     */
    private static Double progressInBoardDirection(Train train, TravellingPoint point, TrackGraphLocation target) {
        TrackNodeLocation pointA = point.node1.getLocation();
        TrackNodeLocation pointB = point.node2.getLocation();
        TrackNodeLocation targetA = target.edge.getFirst();
        TrackNodeLocation targetB = target.edge.getSecond();

        if (train.speed >= 0.0) {
            if (pointA.equals(targetB) && pointB.equals(targetA))
                return point.position;
            return null;
        }

        if (pointA.equals(targetA) && pointB.equals(targetB))
            return point.edge.getLength() - point.position;
        return null;
    }
}
