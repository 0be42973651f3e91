/*
 * Turns a lectern controller into a train cab that reads Create's track network. Every server tick
 * it drops stale button presses and ticks the physics bridge and station assist. Every fourth tick
 * it projects its position into the world, snaps to the nearest track edge and travels ahead along
 * it to a signal boundary, then turns that signal into an output power and a wireless brake power.
 * Client ticks ease the drive, steering, lever and needle animations toward targets taken from
 * synced state, and feed the HUD. Inputs, speed, signal results and station prompts reach the
 * client through write and read, and client-only fields are reset when loading saved data.
 */
package com.lanmedor.nevssignals;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.controller.LecternControllerBlockEntity;
import com.simibubi.create.content.trains.entity.TravellingPoint;
import com.simibubi.create.content.trains.graph.TrackEdge;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.signal.SignalEdgeGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class PhysicsTrainControllerBlockEntity extends LecternControllerBlockEntity
{
    /**
     * Squared radius of 3 blocks; findNearestTrack skips any track sample point farther than this
     * from the cab.
     */
    private static final double MAX_TRACK_DISTANCE_SQUARED = 3.0D * 3.0D;
    /**
     * How far ahead, in blocks, findNextSignal travels along the track. It is also the distance at
     * which the needle target falls to zero.
     */
    private static final double PROBE_DISTANCE = 192.0D;
    /**
     * Number of ticks between track and signal refreshes, and between speed syncs while a player
     * uses the cab.
     */
    private static final int REFRESH_INTERVAL = 4;

    public final PhysicsStationAssist stationAssist = new PhysicsStationAssist(this);

    /**
     * Bit i is set while button i (0 to 5) is held. clientTick reads buttons 0 and 1 as drive and
     * buttons 2 and 3 as steering.
     */
    private int inputMask;
    /**
     * Ticks left before held buttons are dropped. Each receiveInput resets it to 30 and serverTick
     * counts it down while the cab has a user.
     */
    private int inputTimeout;
    private float driveAnimation;
    private float previousDriveAnimation;
    private float steeringAnimation;
    private float previousSteeringAnimation;
    private double speedBlocksPerSecond;
    private int speedLimitMph = 125;
    private float stationApproachProgress = -1.0F;
    private boolean stationApproachArrived;
    private String upcomingStationPrompt = "";
    private boolean physicsAssistAvailable;
    private UUID controllerId = UUID.randomUUID();
    private int refreshTimer;

    /**
     * Holds 0, 8 or 15 from the last probe (red, yellow or green). It is 15 when no signal is in
     * range and 0 when the cab is off a physics entity or off track.
     */
    private int signalPower;
    /**
     * Distance in blocks to the probed signal, or -1 when none was found.
     */
    private double nextSignalDistance = -1.0D;
    private String nextSignalState = "no signal";
    private boolean onPhysicsEntity;
    private boolean onTrack;
    /**
     * Brake power, the reverse of signalPower: red gives 15, yellow 8 and green 0. Every case
     * without a probed signal gives 0.
     */
    private int wirelessControlPower;

    private float previousLeverAnimation;
    private float leverAnimation;
    private float previousNeedleAnimation;
    private float needleAnimation;

    @Override
    public void invalidate()
    {
        // Station assist and the physics bridge are released only on the server, before the
        // superclass invalidates the block entity.
        if (level != null && !level.isClientSide)
        {
            stationAssist.release();
            SimurailPhysicsBridge.release(level, this);
        }
        super.invalidate();
    }

    public boolean isPhysicsAssistAvailable()
    {
        return physicsAssistAvailable;
    }

    public void receiveInput(Collection<Integer> buttons, boolean pressed)
    {
        int old = inputMask;
        // Sets or clears one bit per button and ignores indices outside 0 to 5. For example,
        // pressing {0, 2} on a mask of 0 gives 0b101 = 5.
        for (int key : buttons)
        {
            if (key < 0 || key > 5)
                continue;
            if (pressed)
                inputMask |= 1 << key;
            else
                inputMask &= ~(1 << key);
        }
        // Any input, even a repeated one, keeps held buttons alive for another 30 ticks. Only a
        // change to the mask is synced.
        inputTimeout = 30;
        if (old != inputMask)
            sendData();
    }

    public boolean isPlayerInControlRange(Player player)
    {
        if (level == null || isRemoved() || player.level() != level)
            return false;
        // Adds half a block of slack to the player's reach. The result is compared, squared,
        // against the cab centre after SablePhysicsBridge.project, the same projection refresh
        // uses.
        double range = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + 0.5D;
        return player.getEyePosition().distanceToSqr(SablePhysicsBridge.project(level, worldPosition.getCenter())) <= range * range;
    }

    public boolean inputPressed(int index)
    {
        return (inputMask & (1 << index)) != 0;
    }

    public int getSpeedLimitMph()
    {
        return speedLimitMph;
    }

    public void setSpeedLimitMph(int value)
    {
        // Clamped to 1 to 125 mph; read applies the same range to saved values.
        speedLimitMph = Math.clamp(value, 1, 125);
        setChanged();
    }

    public double getNextSignalDistance()
    {
        return nextSignalDistance;
    }

    public int getBrakePower()
    {
        return wirelessControlPower;
    }

    public double getSpeedBlocksPerSecond()
    {
        return speedBlocksPerSecond;
    }

    public float getDriveAnimation(float partialTick)
    {
        // Linear blend between the previous and current tick values. For example, previous 0.2,
        // current 0.6 and partialTick 0.5 give 0.4.
        return previousDriveAnimation + (driveAnimation - previousDriveAnimation) * partialTick;
    }

    public float getSteeringAnimation(float partialTick)
    {
        return previousSteeringAnimation + (steeringAnimation - previousSteeringAnimation) * partialTick;
    }

    /**
     * Progress of the current station approach in [0, 1].
     * Negative means no active station approach.
     */
    public float getStationApproachProgress()
    {
        return stationApproachProgress;
    }

    public boolean isStationApproachArrived()
    {
        return stationApproachArrived;
    }

    /**
     * Sent to the client, which uses this only for the HUD progress bar.
     */
    public void setStationApproachHud(float progress, boolean arrived)
    {
        // Out-of-range values are clamped first. A change smaller than 0.002 with an unchanged
        // arrival flag is dropped, so tiny progress steps don't send a packet.
        progress = Math.clamp(progress, -1.0F, 1.0F);
        if (Math.abs(stationApproachProgress - progress) < 0.002F && stationApproachArrived == arrived)
            return;
        stationApproachProgress = progress;
        stationApproachArrived = arrived;
        setChanged();
        if (level != null && !level.isClientSide)
            sendData();
    }

    public void clearStationApproachHud()
    {
        setStationApproachHud(-1.0F, false);
    }

    public String getUpcomingStationPrompt()
    {
        return upcomingStationPrompt;
    }

    public boolean hasUpcomingStationPrompt()
    {
        return !upcomingStationPrompt.isEmpty();
    }

    /**
     * Sent to the client for the HUD prompt. This does not perform any movement/stopping logic itself.
     */
    public void setUpcomingStationPrompt(String stationName)
    {
        // Null is stored as the empty string, which hasUpcomingStationPrompt treats as having no
        // prompt.
        String next = stationName == null ? "" : stationName;
        if (upcomingStationPrompt.equals(next))
            return;
        upcomingStationPrompt = next;
        setChanged();
        if (level != null && !level.isClientSide)
            sendData();
    }

    public void clearUpcomingStationPrompt()
    {
        setUpcomingStationPrompt("");
    }

    public PhysicsTrainControllerBlockEntity(BlockPos pos, BlockState state)
    {
        super(NevsSignals.PHYSICS_TRAIN_CONTROLLER_BLOCK_ENTITY.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PhysicsTrainControllerBlockEntity controller)
    {
        controller.tick();
        // Short-circuit evaluation means inputTimeout only counts down while someone uses the cab.
        // With no user, the mask is cleared at once.
        if (!controller.hasUser() || --controller.inputTimeout <= 0)
        {
            if (controller.inputMask != 0)
            {
                controller.inputMask = 0;
                controller.sendData();
            }
        }
        // refreshTimer starts at 0, so the first tick refreshes; after that, the track search and
        // probe run once every REFRESH_INTERVAL ticks.
        if (--controller.refreshTimer <= 0)
        {
            controller.refreshTimer = REFRESH_INTERVAL;
            controller.refresh(level, state);
        }
        // Speed is the velocity magnitude at the block centre, as given by SablePhysicsBridge. The
        // same value goes to the bridge tick and to the synced speed.
        double speed = SablePhysicsBridge.velocity(level, pos.getCenter()).length();
        // Recomputed every tick from whether the bridge found a train; getStatusText relies on it.
        controller.physicsAssistAvailable = SimurailPhysicsBridge.tick(level, controller, speed).foundTrain();
        controller.stationAssist.tick();
        if (controller.hasUser() && level.getGameTime() % REFRESH_INTERVAL == 0)
        {
            // A non-finite speed is stored as 0. Speed is stored and synced only while the cab has
            // a user, on game ticks divisible by 4.
            controller.speedBlocksPerSecond = Double.isFinite(speed) ? speed : 0.0D;
            controller.sendData();
        }
    }

    public static void clientTick(PhysicsTrainControllerBlockEntity controller)
    {
        controller.tick();
        PhysicsTrainControllerHud.update(controller);
        controller.previousDriveAnimation = controller.driveAnimation;
        controller.previousSteeringAnimation = controller.steeringAnimation;
        // drive is +1 for button 0, -1 for button 1, and 0 for both or neither. steer is button 3
        // minus button 2.
        float drive = (controller.inputPressed(0) ? 1 : 0) - (controller.inputPressed(1) ? 1 : 0);
        float steer = (controller.inputPressed(3) ? 1 : 0) - (controller.inputPressed(2) ? 1 : 0);
        // Each tick closes 35% of the gap to the target, so from 0 toward 1 the values run 0.35,
        // then 0.5775.
        controller.driveAnimation += (drive - controller.driveAnimation) * 0.35F;
        controller.steeringAnimation += (steer - controller.steeringAnimation) * 0.35F;

        controller.previousLeverAnimation = controller.leverAnimation;
        controller.previousNeedleAnimation = controller.needleAnimation;
        // The lever follows brake power as a fraction from 0 to 1. The needle rises as the signal
        // gets closer: 48 blocks gives 1 - 48/192 = 0.75, and no signal gives 0.
        float leverTarget = controller.wirelessControlPower / 15.0F;
        float needleTarget = controller.nextSignalDistance < 0.0D ? 0.0F :
                1.0F - (float) Math.min(1.0D, controller.nextSignalDistance / PROBE_DISTANCE);
        controller.leverAnimation += (leverTarget - controller.leverAnimation) * 0.22F;
        controller.needleAnimation += (needleTarget - controller.needleAnimation) * 0.18F;
    }

    private void refresh(Level level, BlockState state)
    {
        Vec3 localCenter = worldPosition.getCenter();
        // Off a physics entity there is no track to snap to, so both the output and the brake drop
        // to 0.
        onPhysicsEntity = SablePhysicsBridge.isPhysicsBlock(level, localCenter);
        if (!onPhysicsEntity)
        {
            setWirelessControlPower(0);
            updateOutput(0, -1.0D, "not on a physics entity", false);
            return;
        }

        Vec3 worldCenter = SablePhysicsBridge.project(level, localCenter);
        Vec3 velocity = SablePhysicsBridge.velocity(level, localCenter);
        Direction facing = state.getValue(PhysicsTrainControllerBlock.FACING);
        Vec3 worldFront = SablePhysicsBridge.project(level, worldPosition.relative(facing).getCenter());
        // A horizontal speed above 0.05 (squared 0.0025) uses the velocity direction. A slower cab
        // falls back to the projected direction of its FACING side, so a stopped cab still probes
        // ahead of itself.
        Vec3 heading = velocity.horizontalDistanceSqr() > 0.0025D ? velocity.normalize() : worldFront.subtract(worldCenter).normalize();

        TrackSnap snap = findNearestTrack(level, worldCenter, heading);
        if (snap == null)
        {
            setWirelessControlPower(0);
            updateOutput(0, -1.0D, "no Create track found", false);
            return;
        }
        onTrack = true;
        SignalProbe probe = findNextSignal(snap, heading, level.getGameTime());
        if (probe == null)
        {
            setWirelessControlPower(0);
            // With a track but no signal within range, the output is full (15) and the brake is 0.
            updateOutput(15, -1.0D, "clear - no signal within 192 blocks", true);
            return;
        }
        setWirelessControlPower(probe.power == 0 ? 15 : probe.power == 8 ? 8 : 0);
        updateOutput(probe.power, probe.distance, probe.description, true);
    }

    private void updateOutput(int power, double distance, String description, boolean tracked)
    {
        // A change means a new power, state text or tracked flag, or a distance shift over 0.25
        // blocks. The fields are stored either way, so small drifts still go out with the next
        // sync.
        boolean changed = signalPower != power
            || Math.abs(nextSignalDistance - distance) > 0.25D
            || !nextSignalState.equals(description)
            || onTrack != tracked;
        onTrack = tracked;
        nextSignalDistance = distance;
        nextSignalState = description;
        signalPower = power;
        if (!changed)
            return;
        setChanged();
        if (level != null)
        {
            // Neighbours are updated on both sides so they can re-read this block; only the server
            // sends the packet.
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
            if (!level.isClientSide)
                sendData();
        }
    }

    private void setWirelessControlPower(int power)
    {
        // Clamped to the redstone range 0 to 15. An unchanged value skips setChanged and the sync.
        power = Math.max(0, Math.min(15, power));
        if (wirelessControlPower == power)
            return;
        wirelessControlPower = power;
        setChanged();
        if (level != null && !level.isClientSide)
            sendData();
    }

    private TrackSnap findNearestTrack(Level level, Vec3 worldPos, Vec3 heading)
    {
        TrackSnap best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        // Every sample within 3 blocks is scored as its squared distance plus up to 0.5 for
        // misalignment, so a parallel edge can beat a closer crossing one. For example, 1.0
        // squared at alignment 1 scores 1.0, while 0.8 squared at alignment 0 scores 1.3.
        for (TrackGraph graph : Create.RAILWAYS.trackNetworks.values())
        {
            // A whole graph farther than 12 blocks away is skipped before any of its nodes are
            // scanned.
            if (graph.distanceToLocationSqr(level, worldPos) > 12.0F * 12.0F)
                continue;
            // An identity-based set samples each edge object once per graph, even when several
            // nodes reach it.
            Set<TrackEdge> visited = Collections.newSetFromMap(new IdentityHashMap<>());
            for (TrackNodeLocation location : graph.getNodes())
            {
                if (!location.getDimension().equals(level.dimension()))
                    continue;
                TrackNode node = graph.locateNode(location);
                if (node == null)
                    continue;
                for (TrackEdge edge : graph.getConnectionsFrom(node).values())
                {
                    if (edge.isInterDimensional() || !visited.add(edge))
                        continue;
                    // Takes 33 samples along the edge, at t = 0, 1/32 and so on up to 1.
                    for (int sample = 0; sample <= 32; sample++)
                    {
                        double t = sample / 32.0D;
                        Vec3 point = edge.getPosition(graph, t);
                        double distanceSqr = point.distanceToSqr(worldPos);
                        if (distanceSqr > MAX_TRACK_DISTANCE_SQUARED)
                            continue;
                        Vec3 edgeDirection = edge.getDirectionAt(t).normalize();
                        double alignment = Math.abs(edgeDirection.dot(heading));
                        double score = distanceSqr + (1.0D - alignment) * 0.5D;
                        if (score < bestScore)
                        {
                            bestScore = score;
                            // The sign of the dot product records whether the heading runs along
                            // the edge's own direction. TrackSnap.from switches to the reverse
                            // connection when it does not.
                            best = TrackSnap.from(graph, edge, t, heading.dot(edgeDirection) >= 0.0D);
                        }
                    }
                }
            }
        }
        return best;
    }

    private SignalProbe findNextSignal(TrackSnap snap, Vec3 heading, long gameTime)
    {
        TravellingPoint point = new TravellingPoint(snap.forwardNode, snap.backwardNode, snap.edge, snap.travelPosition, false);
        SignalProbe[] result = new SignalProbe[1];
        // Travels up to PROBE_DISTANCE. Each signal boundary the callback receives writes
        // result[0] and returns true, while other points return false. The one-element array lets
        // the lambda pass a value back.
        point.travel(snap.graph, PROBE_DISTANCE, point.steer(TravellingPoint.SteerDirection.NONE, heading), (distance, pair) ->
        {
            if (!(pair.getFirst() instanceof SignalBoundary boundary))
                return false;
            // The node the boundary is approached from decides which forced-red flag, group and
            // signal blocks apply.
            TrackNode approachNode = pair.getSecond().getSecond();
            boolean red = boundary.isForcedRed(approachNode);
            UUID groupId = boundary.getGroup(approachNode);
            SignalEdgeGroup group = Create.RAILWAYS.signalEdgeGroups.get(groupId);
            // An occupied group forces red even if the signal block shows a different state.
            if (group != null && group.isOccupiedUnless(boundary))
                red = true;
            SignalBlockEntity.SignalState state = SignalBlockEntity.SignalState.GREEN;
            Map<BlockPos, Boolean> blocks = boundary.blockEntities.get(boundary.isPrimary(approachNode));
            // With no signal block on that side the state stays GREEN; otherwise only the first
            // block's state is used.
            if (!blocks.isEmpty())
                state = boundary.getStateFor(blocks.keySet().iterator().next());
            // INVALID counts as red, and the distance is stored as its absolute value.
            if (red || state == SignalBlockEntity.SignalState.RED || state == SignalBlockEntity.SignalState.INVALID)
                result[0] = new SignalProbe(0, Math.abs(distance), "red");
            else if (state == SignalBlockEntity.SignalState.YELLOW)
                result[0] = new SignalProbe(8, Math.abs(distance), "yellow");
            else
                result[0] = new SignalProbe(15, Math.abs(distance), "green");
            return true;
        }, point.ignoreTurns(), couple -> true);
        return result[0];
    }

    public int getSignalPower()
    {
        return signalPower;
    }

    public void setProgrammedController(ItemStack linkedController)
    {
        setController(linkedController);
        setChanged();
        if (level != null && !level.isClientSide)
            sendData();
    }

    public float getLeverAnimation(float partialTick)
    {
        return previousLeverAnimation + (leverAnimation - previousLeverAnimation) * partialTick;
    }

    public float getNeedleAnimation(float partialTick)
    {
        return previousNeedleAnimation + (needleAnimation - previousNeedleAnimation) * partialTick;
    }

    public String getStatusText()
    {
        // Status is checked in order: no physics assist, then no track, then the signal summary.
        // The distance part is left out when it is -1.
        if (!physicsAssistAvailable)
            return "Physics Train Controller: linked controls only (hold to transmit)";
        if (!onTrack)
            return "Physics Train Controller: no Create track beneath the vehicle";
        String distance = nextSignalDistance < 0.0D ? "" : " • " + Math.round(nextSignalDistance) + " blocks";
        return "Physics Train Controller: " + nextSignalState + distance + " • output " + signalPower + " • wireless brake " + wirelessControlPower + "/15";
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket)
    {
        super.write(tag, registries, clientPacket);
        // Inputs, speed and station HUD fields are always written, but read keeps them only for
        // client packets.
        tag.putBoolean("PhysicsAssistAvailable", physicsAssistAvailable);
        tag.putInt("CabInputs", inputMask);
        tag.putDouble("PhysicsSpeed", speedBlocksPerSecond);
        tag.putInt("PhysicsSpeedLimit", speedLimitMph);
        tag.putFloat("StationApproachProgress", stationApproachProgress);
        tag.putBoolean("StationApproachArrived", stationApproachArrived);
        tag.putString("UpcomingStationPrompt", upcomingStationPrompt);
        tag.putUUID("ControllerId", controllerId);
        tag.putInt("SignalPower", signalPower);
        tag.putInt("WirelessControlPower", wirelessControlPower);
        tag.putDouble("NextSignalDistance", nextSignalDistance);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket)
    {
        super.read(tag, registries, clientPacket);
        physicsAssistAvailable = tag.getBoolean("PhysicsAssistAvailable");
        // Loading from a save clears held buttons, speed and the station HUD. The speed limit, ID
        // and signal outputs are kept, with defaults of 125 and -1 when the keys are missing.
        inputMask = clientPacket ? tag.getInt("CabInputs") : 0;
        speedBlocksPerSecond = clientPacket ? tag.getDouble("PhysicsSpeed") : 0.0D;
        speedLimitMph = tag.contains("PhysicsSpeedLimit") ? Math.clamp(tag.getInt("PhysicsSpeedLimit"), 1, 125) : 125;
        stationApproachProgress = clientPacket && tag.contains("StationApproachProgress") ? tag.getFloat("StationApproachProgress") : -1.0F;
        stationApproachArrived = clientPacket && tag.getBoolean("StationApproachArrived");
        upcomingStationPrompt = clientPacket && tag.contains("UpcomingStationPrompt") ? tag.getString("UpcomingStationPrompt") : "";
        // Keeps the random ID from construction when the tag has none.
        if (tag.hasUUID("ControllerId"))
            controllerId = tag.getUUID("ControllerId");
        signalPower = tag.getInt("SignalPower");
        wirelessControlPower = tag.getInt("WirelessControlPower");
        nextSignalDistance = tag.contains("NextSignalDistance") ? tag.getDouble("NextSignalDistance") : -1.0D;
    }

    /**
     * A spot on a track edge, oriented to match the heading. rawPosition is measured along the
     * sampled edge, and travelPosition along the edge the probe walks.
     */
    private record TrackSnap(TrackGraph graph, TrackEdge edge, TrackNode forwardNode, TrackNode backwardNode, double rawPosition, double travelPosition)
    {
        static TrackSnap from(TrackGraph graph, TrackEdge edge, double t, boolean forwards)
        {
            // For example, t = 0.25 on a 16-block edge gives raw 4. When going backwards, the
            // probe uses the node2-to-node1 connection at position 16 - 4 = 12.
            double raw = t * edge.getLength();
            return forwards ? new TrackSnap(graph, edge, edge.node1, edge.node2, raw, raw)
                            : new TrackSnap(graph, graph.getConnection(Couple.create(edge.node2, edge.node1)), edge.node2, edge.node1, raw, edge.getLength() - raw);
        }
    }

    /**
     * Power is 0, 8 or 15, paired with the absolute distance and a colour word for the status
     * text.
     */
    private record SignalProbe(int power, double distance, String description) {}
}
