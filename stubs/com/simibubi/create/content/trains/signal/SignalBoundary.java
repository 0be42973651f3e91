// Stand-in for Create's SignalBoundary (stubs/): per side (first = primary) its signal blocks (pos -> powered), group and state.
package com.simibubi.create.content.trains.signal;

import com.simibubi.create.content.trains.graph.TrackNode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;

public class SignalBoundary extends TrackEdgePoint {
    public Couple<Map<BlockPos, Boolean>> blockEntities = Couple.create(new HashMap<>(), new HashMap<>());
    public Couple<UUID> groups = Couple.create(null, null);
    public Couple<SignalBlockEntity.SignalState> cachedStates =
            Couple.create(SignalBlockEntity.SignalState.INVALID, SignalBlockEntity.SignalState.INVALID);

    /** Red when a signal block on that side is powered. */
    public boolean isForcedRed(TrackNode side) {
        return blockEntities.get(isPrimary(side)).containsValue(true);
    }

    public UUID getGroup(TrackNode side) {
        return groups.get(isPrimary(side));
    }

    public SignalBlockEntity.SignalState getStateFor(BlockPos blockEntity) {
        for (boolean primary : new boolean[] {true, false})
            if (blockEntities.get(primary).containsKey(blockEntity))
                return cachedStates.get(primary);
        return SignalBlockEntity.SignalState.INVALID;
    }
}
