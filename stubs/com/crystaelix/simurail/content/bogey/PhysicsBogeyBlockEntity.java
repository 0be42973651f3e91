// Stand-in for Simurail's PhysicsBogeyBlockEntity (stubs/): a loaded bogey with two axles, a group, options and the remote overrides put on it.
package com.crystaelix.simurail.content.bogey;

import com.crystaelix.simurail.Simurail;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class PhysicsBogeyBlockEntity extends SmartBlockEntity {
    public static final Set<PhysicsBogeyBlockEntity> LOADED_BOGEYS = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    private final PhysicsBogeyOptions options = new PhysicsBogeyOptions();
    private final PhysicsBogeyAxle axleA = new PhysicsBogeyAxle(this);
    private final PhysicsBogeyAxle axleB = new PhysicsBogeyAxle(this);
    private PhysicsBogeyGroup group;
    /** Movement speed in blocks per second. */
    public double movementSpeed;
    /** Overrides by the controller position that set them. */
    public final Map<BlockPos, Integer> remoteBrakeOverrides = new HashMap<>();
    public final Map<BlockPos, Integer> remoteStrengthOverrides = new HashMap<>();

    public PhysicsBogeyBlockEntity(BlockPos pos, BlockState state) {
        super(Simurail.PHYSICS_BOGEY_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        LOADED_BOGEYS.add(this);
    }

    @Override
    public void invalidate() {
        LOADED_BOGEYS.remove(this);
    }

    public PhysicsBogeyOptions getOptions() {
        return options;
    }

    public PhysicsBogeyGroup getGroup() {
        return group;
    }

    public void setGroup(PhysicsBogeyGroup group) {
        this.group = group;
    }

    /** true = axle A (front), false = axle B. */
    public PhysicsBogeyAxle getAxle(boolean first) {
        return first ? axleA : axleB;
    }

    public double getMovementSpeed() {
        return movementSpeed;
    }

    public void setRemoteBrakeOverride(BlockPos source, int brake) {
        remoteBrakeOverrides.put(source, brake);
    }

    public void setRemoteStrengthOverride(BlockPos source, int strength) {
        remoteStrengthOverrides.put(source, strength);
    }
}
