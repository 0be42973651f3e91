// Stand-in for Create's Train (stubs/): carriages on a graph; tick approaches targetSpeed and moves the carriages by speed.
package com.simibubi.create.content.trains.entity;

import com.simibubi.create.content.trains.graph.DimensionPalette;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Train {
    public UUID id;
    public TrackGraph graph;
    public List<Carriage> carriages;
    public double speed;
    public double targetSpeed;

    public Train(UUID id, TrackGraph graph, List<Carriage> carriages) {
        this.id = id;
        this.graph = graph;
        this.carriages = carriages;
        carriages.forEach(carriage -> carriage.train = this);
    }

    public void tick(Level level) {
        approachTargetSpeed(1);
        if (graph != null)
            carriages.forEach(carriage -> carriage.travel(graph, speed));
    }

    /** Blocks per tick. */
    public float maxSpeed() {
        return AllConfigs.server().trains.trainTopSpeed.getF() / 20;
    }

    public float maxTurnSpeed() {
        return AllConfigs.server().trains.trainTurningTopSpeed.getF() / 20;
    }

    public void approachTargetSpeed(float accelerationMod) {
        double step = AllConfigs.server().trains.trainAcceleration.getF() / 400 * accelerationMod;
        speed += Math.clamp(targetSpeed - speed, -step, step);
    }

    /**
     * Saves only the id, graph, speed and target speed; Create also saves the carriages, so a
     * train that read builds here has an empty carriage list.
     */
    public CompoundTag write(DimensionPalette dimensions, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        if (graph != null)
            tag.putUUID("Graph", graph.id);
        tag.putDouble("Speed", speed);
        tag.putDouble("TargetSpeed", targetSpeed);
        return tag;
    }

    public static Train read(CompoundTag tag, HolderLookup.Provider registries, Map<UUID, TrackGraph> trackNetworks,
            DimensionPalette dimensions) {
        Train train = new Train(tag.getUUID("Id"), tag.hasUUID("Graph") ? trackNetworks.get(tag.getUUID("Graph")) : null,
                new ArrayList<>());
        train.speed = tag.getDouble("Speed");
        train.targetSpeed = tag.getDouble("TargetSpeed");
        return train;
    }
}
