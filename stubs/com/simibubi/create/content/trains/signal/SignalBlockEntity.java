// Stand-in for Create's SignalBlockEntity (stubs/): the signal's state, set through setState (Create computes it from the railway).
package com.simibubi.create.content.trains.signal;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class SignalBlockEntity extends SmartBlockEntity {
    public enum SignalState { RED, YELLOW, GREEN, INVALID }

    public SignalState state = SignalState.INVALID;

    public SignalBlockEntity(BlockPos pos, BlockState blockState) {
        super(AllBlockEntityTypes.TRACK_SIGNAL.get(), pos, blockState);
    }

    public SignalState getState() {
        return state;
    }

    public void setState(SignalState state) {
        this.state = state;
        notifyUpdate();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putString("State", state.name());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        state = tag.contains("State") ? SignalState.valueOf(tag.getString("State")) : SignalState.INVALID;
    }
}
