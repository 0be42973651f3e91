// Stand-in for Create's StationBlockEntity (stubs/): the block of a GlobalStation; ticks trainPresent from the station's present train.
package com.simibubi.create.content.trains.station;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class StationBlockEntity extends SmartBlockEntity {
    boolean trainPresent;
    /**
     * Set only through setStation and never saved by write, whereas Create takes the station from
     * the block entity's track targeting behaviour, which is saved along with the block entity.
     */
    private GlobalStation station;

    public StationBlockEntity(BlockPos pos, BlockState state) {
        super(AllBlockEntityTypes.TRACK_STATION.get(), pos, state);
    }

    public GlobalStation getStation() {
        return station;
    }

    /** Binds this block to its station point (Create does this through track targeting). */
    public void setStation(GlobalStation station) {
        this.station = station;
        if (station != null)
            station.blockEntityPos = worldPosition;
    }

    public boolean isAssembling() {
        return station != null && station.assembling;
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide)
            return;
        boolean present = station != null && station.getPresentTrain() != null;
        if (trainPresent == present)
            return;
        trainPresent = present;
        notifyUpdate();
        level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (clientPacket)
            tag.putBoolean("TrainPresent", trainPresent);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (clientPacket)
            trainPresent = tag.getBoolean("TrainPresent");
    }
}
