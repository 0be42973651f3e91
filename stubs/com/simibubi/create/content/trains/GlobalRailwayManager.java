// Stand-in for Create's GlobalRailwayManager (stubs/): the global maps of track graphs, signal groups and trains.
package com.simibubi.create.content.trains;

import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.signal.SignalEdgeGroup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class GlobalRailwayManager {
    public final Map<UUID, TrackGraph> trackNetworks = new LinkedHashMap<>();
    public final Map<UUID, SignalEdgeGroup> signalEdgeGroups = new LinkedHashMap<>();
    public final Map<UUID, Train> trains = new LinkedHashMap<>();
}
