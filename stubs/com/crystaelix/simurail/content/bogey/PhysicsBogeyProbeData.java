// Stand-in for Simurail's PhysicsBogeyProbeData (stubs/): what the axle's signal probe found ahead, as set.
package com.crystaelix.simurail.content.bogey;

import java.util.ArrayList;
import java.util.List;

public class PhysicsBogeyProbeData {
    /** -1 when no occupied signal lies ahead. */
    public double occupiedSignalDistance = -1;
    public final List<String> occupiedSignalNames = new ArrayList<>();

    public double getOccupiedSignalDistance() {
        return occupiedSignalDistance;
    }

    public List<String> getOccupiedSignalNames() {
        return occupiedSignalNames;
    }
}
