// Stand-in for Simurail's PhysicsBogeyAxle (stubs/): an axle's track position, front flags, probe data and speeds, as set.
package com.crystaelix.simurail.content.bogey;

import com.simibubi.create.content.trains.entity.TravellingPoint;
import com.simibubi.create.content.trains.graph.TrackGraph;

import net.minecraft.world.phys.Vec3;

public class PhysicsBogeyAxle {
    private final PhysicsBogeyBlockEntity bogey;
    protected double speed;
    protected double targetSpeed;
    /** The speed the driver asks for; updateTrackForces makes it the target. */
    public double requestedSpeed;
    private boolean logicalFront = true;
    private boolean currentFront;
    private TrackGraph graph;
    private TravellingPoint point;
    private final PhysicsBogeyProbeData probeData = new PhysicsBogeyProbeData();

    public PhysicsBogeyAxle(PhysicsBogeyBlockEntity bogey) {
        this.bogey = bogey;
    }

    public void setTrack(TrackGraph graph, TravellingPoint point) {
        this.graph = graph;
        this.point = point;
    }

    public TrackGraph getTrackGraph() {
        return graph;
    }

    public TravellingPoint getTrackPoint() {
        return point;
    }

    public boolean isCurrentFront() {
        return currentFront;
    }

    public void setCurrentFront(boolean currentFront) {
        this.currentFront = currentFront;
    }

    public PhysicsBogeyProbeData getProbeData() {
        return probeData;
    }

    /** The way this axle steers a point at junctions: straight on. */
    TravellingPoint.ITrackSelector control(TravellingPoint trackPoint) {
        return trackPoint.steer(TravellingPoint.SteerDirection.NONE, new Vec3(0, 1, 0));
    }

    protected void updateTrackForces() {
        targetSpeed = requestedSpeed;
        speed = targetSpeed;
    }

    public double getSpeed() {
        return speed;
    }

}
