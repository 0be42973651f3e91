// Stand-in for Create's KineticBlockEntity (stubs/): a settable speed (RPM), passed on to shaft-connected kinetic neighbours.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends SmartBlockEntity {
    protected float speed;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Here setSpeed pushes the same speed on to every shaft-linked neighbour, while in Create
     * setSpeed only stores the value and propagation, with gear ratios and direction changes, is
     * done elsewhere.
     */
    public void setSpeed(float speed) {
        if (this.speed == speed)
            return;
        this.speed = speed;
        notifyUpdate();
        if (level == null || level.isClientSide || !(getBlockState().getBlock() instanceof KineticBlock block))
            return;
        for (Direction face : Direction.values()) {
            if (!block.hasShaftTowards(level, worldPosition, getBlockState(), face))
                continue;
            BlockPos other = worldPosition.relative(face);
            BlockState otherState = level.getBlockState(other);
            if (otherState.getBlock() instanceof KineticBlock otherBlock
                    && otherBlock.hasShaftTowards(level, other, otherState, face.getOpposite())
                    && level.getBlockEntity(other) instanceof KineticBlockEntity kinetic)
                kinetic.setSpeed(speed);
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putFloat("Speed", speed);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        speed = tag.getFloat("Speed");
    }
}
