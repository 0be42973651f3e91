// Stand-in for Create's GlobalStation (stubs/): a named station point, approached from edgeLocation.getFirst().
package com.simibubi.create.content.trains.station;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.signal.TrackEdgePoint;

import net.minecraft.core.BlockPos;

public class GlobalStation extends TrackEdgePoint {
    public String name = "Track Station";
    public BlockPos blockEntityPos;
    public boolean assembling;
    public Train presentTrain;
    public Train imminentTrain;

    @Override
    public boolean canApproachFrom(TrackNode side) {
        return isPrimary(side);
    }

    public Train getPresentTrain() {
        return presentTrain;
    }

    public Train getImminentTrain() {
        return imminentTrain;
    }
}
