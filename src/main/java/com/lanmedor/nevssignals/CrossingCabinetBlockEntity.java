/*
 * Runs a level-crossing cycle on top of a mechanical bearing. A redstone trigger at the cabinet or
 * up to ten blocks below it starts amber, then closing, then closed, with a bell alarm and
 * flashing lamp phases. The crossing reopens on a second redstone pulse or, when it is linked to a
 * train signal, once that signal has been seen occupied and then shows green. The bearing turns
 * only during a timed barrier swing, at the speed read from the base block entity directly below.
 * The cycle, the swing countdown, the arm pose and the link are saved to NBT and pushed to clients
 * with sendData.
 */
package com.lanmedor.nevssignals;

import com.simibubi.create.content.contraptions.bearing.MechanicalBearingBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CrossingCabinetBlockEntity extends MechanicalBearingBlockEntity
{
    /**
     * crossingState is the signalling cycle and barrierMotion the timed arm swing; they change
     * independently, and the swing can still be running after the state has moved on.
     */
    private enum State { IDLE, AMBER, CLOSING, CLOSED, OPENING }
    private enum BarrierMotion { STOPPED, LOWERING, RAISING }

    /**
     * Ticks since the last state change; each transition resets it to 0. It drives the amber
     * length, the alarm cadence and the lamp flashing.
     */
    private State crossingState = State.IDLE;
    private int stateTicks;
    /**
     * Set once the linked signal has been seen not green during the current closure. It is reset
     * on entering AMBER and on reopening, so a signal that is already green when the crossing
     * closes does not reopen it.
     */
    private boolean clearanceArmed;
    /** Optional linked train signal whose state decides when the crossing may reopen. */
    private ResourceKey<Level> clearanceDimension;
    private BlockPos clearanceSignalPos;
    private float commandedAngle = 90f;
    /**
     * Set when a trigger is consumed and held until redstone disappears, so a signal held on
     * counts as a single pulse.
     */
    private boolean triggerLatched;
    private BarrierMotion barrierMotion = BarrierMotion.STOPPED;
    /**
     * Ticks left in the current swing; it is only meaningful while barrierMotion is not STOPPED.
     */
    private int barrierMotionTicksRemaining;
    /**
     * False (lowered) by default. It changes only when a swing finishes, so during a swing it
     * still holds the starting pose.
     */
    private boolean armVertical = false;

    public CrossingCabinetBlockEntity(BlockPos pos, BlockState state)
    {
        super(NevsSignals.CROSSING_CABINET_BLOCK_ENTITY.get(), pos, state);
        movementMode.setValue(2);
    }

    public void setClearanceSignal(ResourceKey<Level> dimension, BlockPos pos)
    {
        clearanceDimension = dimension;
        // An immutable copy, so a mutable position passed in cannot change the stored link later.
        clearanceSignalPos = pos.immutable();
        setChanged();
        sendData();
    }

    public void clearClearanceSignal()
    {
        clearanceDimension = null;
        clearanceSignalPos = null;
        setChanged();
        sendData();
    }

    public boolean hasClearanceSignal()
    {
        return clearanceDimension != null && clearanceSignalPos != null;
    }

    public String getCrossingStatus()
    {
        return crossingState.name();
    }

    public boolean isArmVertical()
    {
        return armVertical;
    }

    /**
     * Whether the cabinet itself is receiving kinetic power.
     */
    public boolean hasKineticPower()
    {
        return Math.abs(super.getSpeed()) > 0.001f;
    }

    public CrossingPhase getLampPhase()
    {
        if (crossingState == State.IDLE || crossingState == State.OPENING) return CrossingPhase.IDLE;
        if (crossingState == State.AMBER) return CrossingPhase.AMBER;
        // Covers CLOSING and CLOSED. The integer division before the mask alternates every 10
        // ticks: stateTicks 0–9 gives RED_A and 10–19 gives RED_B.
        return (stateTicks / 10 & 1) == 0 ? CrossingPhase.RED_A : CrossingPhase.RED_B;
    }

    private boolean triggerPresent(Level level)
    {
        // Checks eleven positions, from the cabinet itself down to ten blocks below it.
        for (int i = 0; i <= 10; i++)
        {
            BlockPos pos = worldPosition.below(i);
            if (level.hasNeighborSignal(pos) || level.getBestNeighborSignal(pos) > 0)
                return true;
            // Include directional sources, not only best-neighbour redstone power.
            for (Direction direction : Direction.values())
                if (level.getSignal(pos, direction) > 0)
                    return true;
        }
        return false;
    }

    /// Returns -1 when unlinked or unreadable, 0 for occupied/unknown and 1 only for a definite clear block.
    private int clearanceCode(Level level)
    {
        // -1 means unlinked, no server (client side), unknown dimension or no signal block entity
        // at the position.
        if (clearanceDimension == null || clearanceSignalPos == null || level.getServer() == null) return -1;
        ServerLevel serverLevel = level.getServer().getLevel(clearanceDimension);
        if (serverLevel == null) return -1;
        BlockEntity blockEntity = serverLevel.getBlockEntity(clearanceSignalPos);
        if (!(blockEntity instanceof SignalBlockEntity signal)) return -1;
        return switch (signal.getState())
        {
            case GREEN -> 1;
            case RED, YELLOW, INVALID -> 0;
        };
    }

    private boolean mayOpen(Level level)
    {
        int code = clearanceCode(level);
        if (code < 0) return !triggerPresent(level);
        if (code == 0) clearanceArmed = true;
        return clearanceArmed && code == 1;
    }

    @Override
    public float getAngularSpeed()
    {
        // Nonzero only while a swing is in progress and the base below is turning. Callers such as
        // startBarrierMotion therefore get 0 when it is unpowered or at rest.
        if (level == null) return 0f;
        BlockEntity lower = level.getBlockEntity(worldPosition.below());
        if (!(lower instanceof CrossingCabinetBaseBlockEntity gearbox)) return 0f;
        float input = gearbox.getInputRPM();
        if (Math.abs(input) < 0.001f || barrierMotion == BarrierMotion.STOPPED) return 0f;
        // Turn at the gearbox input speed only while the barrier moves, in the direction of travel.
        float commandedRpm = barrierMotion == BarrierMotion.RAISING ? Math.abs(input) : -Math.abs(input);
        // The speed field is swapped for the superclass conversion and then restored, so the
        // stored kinetic speed is not changed.
        float previousSpeed = speed;
        speed = commandedRpm;
        float angularSpeed = super.getAngularSpeed();
        speed = previousSpeed;
        return angularSpeed;
    }

    public float getLowerInputRPMForDebug()
    {
        if (level == null) return 0f;
        BlockEntity lower = level.getBlockEntity(worldPosition.below());
        return lower instanceof CrossingCabinetBaseBlockEntity gearbox ? gearbox.getInputRPM() : 0f;
    }

    @Override
    public void tick()
    {
        super.tick(); // attaches/advances the rotating contraption
        Level level = getLevel();
        if (level == null)
            return;

        // Everything below runs on the server only; clients get the results through sendData.
        if (level.isClientSide)
            return;

        // Movement mode 2 is forced on every server tick.
        if (movementMode != null && movementMode.getValue() != 2)
            movementMode.setValue(2);

        tickCrossing(level);
    }

    private void tickCrossing(Level level)
    {
        // Incremented before the switch. A state entered with stateTicks 0 therefore sees 1 on the
        // next tick, and AMBER reaches 40 exactly 40 ticks after it starts.
        stateTicks++;

        // Drop the link when the linked signal or its dimension is gone.
        if (clearanceDimension != null && clearanceSignalPos != null && level.getServer() != null)
        {
            ServerLevel serverLevel = level.getServer().getLevel(clearanceDimension);
            // Unlinks when the dimension no longer exists or no signal block entity is at the
            // stored position, and then falls back to redstone reopening.
            if (serverLevel == null || !(serverLevel.getBlockEntity(clearanceSignalPos) instanceof SignalBlockEntity))
                clearClearanceSignal();
        }

        boolean trigger = triggerPresent(level);
        // Clearing the latch once redstone drops lets the next rising edge count as a new pulse.
        if (!trigger)
            triggerLatched = false;

        // Count down the barrier travel and record the final arm pose when it ends.
        if (barrierMotion != BarrierMotion.STOPPED)
        {
            // The bearing has already turned this tick, so with N ticks left motion ends on tick N.
            if (barrierMotionTicksRemaining <= 1)
            {
                if (barrierMotion == BarrierMotion.RAISING)
                    armVertical = true;
                else if (barrierMotion == BarrierMotion.LOWERING)
                    armVertical = false;
                barrierMotion = BarrierMotion.STOPPED;
                sendData();
            }
            else
                barrierMotionTicksRemaining--;
        }

        switch (crossingState)
        {
            case IDLE ->
            {
                // Starts only on a fresh pulse, so a trigger still held after a reopen cannot
                // immediately start a new cycle.
                if (trigger && !triggerLatched)
                {
                    triggerLatched = true;
                    crossingState = State.AMBER;
                    stateTicks = 0;
                    clearanceArmed = false;
                    sendData();
                }
            }
            case AMBER ->
            {
                alarm(level);
                if (stateTicks >= 40)
                {
                    crossingState = State.CLOSING;
                    stateTicks = 0;
                    // The arm is assembled before any swing. If armVertical is false the arm is
                    // already down, so no lowering starts and CLOSING soon becomes CLOSED.
                    ensureAssembled();
                    if (armVertical)
                        startBarrierMotion(BarrierMotion.LOWERING);
                }
            }
            case CLOSING, CLOSED ->
            {
                alarm(level);
                int clearance = clearanceCode(level);
                if (clearance == 0) clearanceArmed = true;

                // Unlinked crossings reopen on a second redstone pulse. Linked ones reopen once the
                // signal has been seen occupied and then shows clear.
                boolean secondRedstonePulse = clearance < 0 && trigger && !triggerLatched;
                if (secondRedstonePulse) triggerLatched = true;
                // Example: a linked signal going RED and then GREEN arms the crossing on RED and
                // reopens it on GREEN. A signal that stays GREEN throughout never arms it, so the
                // crossing stays closed.
                boolean clear = clearance >= 0 ? clearanceArmed && clearance == 1 : secondRedstonePulse;

                if (clear)
                {
                    crossingState = State.IDLE;
                    stateTicks = 0;
                    clearanceArmed = false;
                    startBarrierMotion(BarrierMotion.RAISING);
                    sendData();
                }
                else if (crossingState == State.CLOSING && barrierMotion == BarrierMotion.STOPPED)
                {
                    crossingState = State.CLOSED;
                    stateTicks = 0;
                    sendData();
                }
            }
            case OPENING ->
            {
                crossingState = State.IDLE;
                stateTicks = 0;
                clearanceArmed = false;
                startBarrierMotion(BarrierMotion.RAISING);
                sendData();
            }
        }

        // Keep clients in sync while the assembled arm is moving.
        if (running && movedContraption != null && barrierMotion != BarrierMotion.STOPPED)
            sendData();

        setChanged();
    }

    private void startBarrierMotion(BarrierMotion motion)
    {
        // An arm at rest in the pose it would swing to stays put; a swing reversed part-way turns
        // back only the ticks it has turned so far.
        boolean inPose = barrierMotion == BarrierMotion.STOPPED && armVertical == (motion == BarrierMotion.RAISING);
        // When reversing part-way, only the ticks already turned are taken back. For example, a
        // 19-tick lowering with 14 ticks left becomes a 5-tick raise.
        int ticksNotTurned = barrierMotion != BarrierMotion.STOPPED && barrierMotion != motion ? barrierMotionTicksRemaining : 0;
        // The motion must be set before getAngularSpeed is read, because that method returns 0
        // while STOPPED.
        barrierMotion = motion;
        // Ticks needed to swing 90 degrees at the current speed; 0 when unpowered.
        float degreesPerTick = Math.abs(getAngularSpeed());
        // Example: at 4.8 degrees per tick, ceil(90 / 4.8) = ceil(18.75) = 19 ticks. At least one
        // tick is used when the speed is very high.
        barrierMotionTicksRemaining = degreesPerTick > 0.001f
                ? Math.max(1, Mth.ceil(90f / degreesPerTick)) - ticksNotTurned
                : 0;
        // Without a swing to make, the arm keeps its pose.
        if (inPose || barrierMotionTicksRemaining <= 0)
            barrierMotion = BarrierMotion.STOPPED;
        sendData();
    }

    private void ensureAssembled()
    {
        // Assembles only when no contraption is running or attached, so repeated closures do not
        // assemble twice.
        if (!running && movedContraption == null)
            assemble();
    }

    private void alarm(Level level)
    {
        // Sounds every 8 ticks and alternates tones. stateTicks 8 gives 8/8 = 1, which is odd, so
        // the low xylophone plays; 16 gives 2, so the high bell plays together with the quiet bit
        // note.
        if (stateTicks % 8 != 0) return;
        boolean high = (stateTicks / 8 & 1) == 0;
        level.playSound(null, worldPosition, high ? SoundEvents.NOTE_BLOCK_BELL.value() : SoundEvents.NOTE_BLOCK_IRON_XYLOPHONE.value(), SoundSource.BLOCKS, 0.68f, high ? 1.32f : 0.84f);
        if (high) level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.BLOCKS, 0.24f, 0.72f);
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket)
    {
        super.write(tag, registries, clientPacket);
        // Enums are stored by name; read maps unknown names to IDLE or STOPPED.
        tag.putString("CrossingState", crossingState.name());
        tag.putInt("StateTicks", stateTicks);
        tag.putDouble("CommandedAngle", commandedAngle);
        tag.putBoolean("TriggerLatched", triggerLatched);
        tag.putString("BarrierMotion", barrierMotion.name());
        tag.putInt("BarrierMotionTicksRemaining", barrierMotionTicksRemaining);
        tag.putBoolean("ArmVertical", armVertical);
        // The link is written only when both halves are set; read treats a missing pair as
        // unlinked.
        if (clearanceDimension != null && clearanceSignalPos != null)
        {
            tag.putString("ClearanceDimension", clearanceDimension.location().toString());
            tag.putLong("ClearanceSignalPos", clearanceSignalPos.asLong());
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket)
    {
        super.read(tag, registries, clientPacket);
        // A missing CrossingState key leaves the current state unchanged rather than resetting it.
        if (tag.contains("CrossingState"))
        {
            try
            {
                crossingState = State.valueOf(tag.getString("CrossingState"));
            }
            catch (IllegalArgumentException ignored)
            {
                crossingState = State.IDLE;
            }
        }
        // CompoundTag getters return 0 or false for missing keys, so older tags load as a fresh
        // count, an unlatched trigger and a lowered arm.
        stateTicks = tag.getInt("StateTicks");
        commandedAngle = tag.contains("CommandedAngle") ? (float) tag.getDouble("CommandedAngle") : 90f;
        triggerLatched = tag.getBoolean("TriggerLatched");
        if (tag.contains("BarrierMotion"))
        {
            try
            {
                barrierMotion = BarrierMotion.valueOf(tag.getString("BarrierMotion"));
            }
            catch (IllegalArgumentException ignored)
            {
                barrierMotion = BarrierMotion.STOPPED;
            }
        }
        else
            barrierMotion = BarrierMotion.STOPPED;
        barrierMotionTicksRemaining = tag.getInt("BarrierMotionTicksRemaining");
        armVertical = tag.getBoolean("ArmVertical");

        // The link is cleared before parsing, so a tag without the keys, including a client
        // packet, unlinks the cabinet.
        clearanceDimension = null;
        clearanceSignalPos = null;
        if (tag.contains("ClearanceDimension") && tag.contains("ClearanceSignalPos"))
        {
            ResourceLocation location = ResourceLocation.tryParse(tag.getString("ClearanceDimension"));
            // tryParse returns null for a malformed location, and in that case the link stays
            // cleared.
            if (location != null)
            {
                clearanceDimension = ResourceKey.create(Registries.DIMENSION, location);
                clearanceSignalPos = BlockPos.of(tag.getLong("ClearanceSignalPos"));
            }
        }
    }
}
