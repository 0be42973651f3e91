// Stand-in for Steam 'n' Rails' TrackSwitchBlockEntity (stubs/): the switch's exits and its current state.
package com.railwayteam.railways.content.switches;

import com.railwayteam.railways.Railways;
import com.railwayteam.railways.content.switches.TrackSwitchBlock.SwitchState;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class TrackSwitchBlockEntity extends SmartBlockEntity {
    /** Exits the track at this switch offers; all three unless set otherwise. */
    public final Set<SwitchState> exits = EnumSet.allOf(SwitchState.class);
    private SwitchState state = SwitchState.NORMAL;

    public TrackSwitchBlockEntity(BlockPos pos, BlockState blockState) {
        super(Railways.TRACK_SWITCH.get(), pos, blockState);
    }

    public SwitchState getState() {
        return state;
    }

    public void setState(SwitchState state) {
        this.state = state;
        notifyUpdate();
    }

    public boolean hasExit(SwitchState exit) {
        return exits.contains(exit);
    }

    public boolean isReverseLeft() {
        return state == SwitchState.REVERSE_LEFT;
    }

    public boolean isReverseRight() {
        return state == SwitchState.REVERSE_RIGHT;
    }

    /** Moves to the next state that has an exit. */
    public void cycleState() {
        SwitchState[] all = SwitchState.values();
        for (int i = 1; i <= all.length; i++) {
            SwitchState next = all[(state.ordinal() + i) % all.length];
            if (hasExit(next)) {
                setState(next);
                return;
            }
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putString("SwitchState", state.name());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (tag.contains("SwitchState"))
            state = SwitchState.valueOf(tag.getString("SwitchState"));
    }
}
