package com.lanmedor.nevssignals;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Kinetic link for the shaft that drives the crossing barrier controller above. */
public class CrossingCabinetBaseBlockEntity extends KineticBlockEntity
{
    public CrossingCabinetBaseBlockEntity(BlockPos pos, BlockState state)
    {
        super(NevsSignals.CROSSING_CABINET_BASE_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * This is the signed speed of the shaft network. A negative value means reverse rotation, and
     * 0 means unpowered.
     */
    public float getInputRPM()
    {
        return getSpeed();
    }

}
