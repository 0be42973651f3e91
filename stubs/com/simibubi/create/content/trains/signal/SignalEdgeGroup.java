// Stand-in for Create's SignalEdgeGroup (stubs/): a signal section with the trains in it and an optional reservation.
package com.simibubi.create.content.trains.signal;

import com.simibubi.create.content.trains.entity.Train;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SignalEdgeGroup {
    public final UUID id;
    public final Set<Train> trains = new HashSet<>();
    public SignalBoundary reserved;

    public SignalEdgeGroup(UUID id) {
        this.id = id;
    }

    public boolean isOccupiedUnless(SignalBoundary boundary) {
        return !trains.isEmpty() || reserved != null && reserved != boundary;
    }
}
