// Stand-in for Create's MechanicalBearingBlockEntity (stubs/): assembles the blocks in front and turns them at its angular speed.
package com.simibubi.create.content.contraptions.bearing;

import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollOptionBehaviour;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class MechanicalBearingBlockEntity extends KineticBlockEntity {
    protected ScrollOptionBehaviour movementMode = new ScrollOptionBehaviour();
    protected ControlledContraptionEntity movedContraption;
    protected float angle;
    protected float prevAngle;
    protected boolean running;

    public MechanicalBearingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Degrees per tick: RPM * 360 / 60 / 20. */
    public float getAngularSpeed() {
        return getSpeed() * 0.3f;
    }

    /** Picks up the line of blocks in front (up to 16) and starts turning them. */
    public void assemble() {
        if (level == null)
            return;
        // Only the straight line of non-air blocks ahead, up to 16, is taken, and the entity is
        // never added to the level nor the blocks removed, unlike Create, which gathers attached
        // blocks and spawns the contraption.
        attach();
        running = true;
        angle = prevAngle = 0;
        sendData();
    }

    private void attach() {
        BlockState state = getBlockState();
        Direction facing = state.hasProperty(BlockStateProperties.FACING) ? state.getValue(BlockStateProperties.FACING) : Direction.UP;
        List<BlockPos> blocks = new ArrayList<>();
        for (BlockPos pos = worldPosition.relative(facing); blocks.size() < 16 && !level.getBlockState(pos).isAir(); pos = pos.relative(facing))
            blocks.add(pos);
        movedContraption = new ControlledContraptionEntity(level, worldPosition, blocks);
    }

    public boolean isRunning() {
        return running;
    }

    public float getInterpolatedAngle(float partialTicks) {
        return prevAngle + (angle - prevAngle) * partialTicks;
    }

    @Override
    public void tick() {
        super.tick();
        prevAngle = angle;
        if (!running)
            return;
        // After a load the contraption is picked up again.
        if (movedContraption == null && level != null)
            attach();
        // The angle is never wrapped here and keeps growing past 360, while Create's bearing keeps
        // it below 360 with a modulo.
        angle += getAngularSpeed();
        if (movedContraption != null)
            movedContraption.angle = angle;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("Running", running);
        tag.putFloat("Angle", angle);
        tag.putInt("MovementMode", movementMode.getValue());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        running = tag.getBoolean("Running");
        angle = tag.getFloat("Angle");
        movementMode.setValue(tag.getInt("MovementMode"));
    }
}
