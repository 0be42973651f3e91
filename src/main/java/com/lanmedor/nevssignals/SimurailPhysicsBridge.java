/*
 * Links a physics train controller block entity to physics bogeys through reflection only, so
 * nothing here links against the bogey or Sable classes at compile time. Each tick call collects
 * the bogeys inside the same containing object as the controller and picks a leading axle for each
 * bogey group. It then widens probe ranges, updates the speed limit and finds the nearest occupied
 * signal, and finally pushes one brake value to every bogey of that train. initialize must succeed
 * before any reflective handle is used, and disable switches the bridge off for all later calls.
 * Per-axle speed limits are published through a weak map that getSpeedLimitMph reads.
 */
package com.lanmedor.nevssignals;

import com.lanmedor.nevssignals.speed.SpeedLimitManager;
import com.lanmedor.nevssignals.speed.SpeedUnits;
import com.simibubi.create.content.trains.entity.TravellingPoint;
import com.simibubi.create.content.trains.graph.TrackGraph;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

public final class SimurailPhysicsBridge {
    /**
     * foundTrain is true when at least one train bogey was collected, and occupiedSignalDistance
     * is -1 when no occupied signal was seen; NONE is returned when the bridge is off, the
     * controller has no containing object, or a reflective call fails.
     */
    record Result(boolean foundTrain, double occupiedSignalDistance, int brakePower, String signalName) {
        static final Result NONE = new Result(false, -1, 0, "");
    }

    /**
     * Set on the first call even when the mods are absent, so class lookup is attempted only once.
     */
    private static boolean initialized;
    /**
     * Stays empty until initialization succeeds and is emptied again by disable, so the bogey
     * loops do nothing while the bridge is off.
     */
    private static Set<?> loadedBogeys = Collections.emptySet();
    /**
     * Doubles as the enabled flag: initialize reports success only while this is non-null.
     */
    private static Object sableHelper;
    private static Method getContainingBlockEntity;
    private static Method isCurrentFront;
    private static Method getProbeData;
    private static Method getOccupiedSignalDistance;
    private static Method getOccupiedSignalNames;
    private static Method setRemoteBrakeOverride;
    private static Method setRemoteStrengthOverride;
    private static Method getMovementSpeed;
    private static Method getTrackGraph;
    private static Method getTrackPoint;
    private static Method getAxle;
    private static Method getGroup;
    private static Method getLeadingAxle;
    private static Method getTrailingAxle;
    private static Method getFirst;
    private static Method getLast;
    private static Field groupBogeys;
    /**
     * Holds the axle last chosen for each controller, so the choice persists when neither axle
     * reports itself as front and no direction is pressed; weak keys let removed controllers drop
     * out.
     */
    private static final Map<PhysicsTrainControllerBlockEntity, Object> lastLeadingAxles = new WeakHashMap<>();
    /**
     * Axle objects are the keys, so entries vanish when the axles are collected; the synchronized
     * wrapper guards against concurrent access through getSpeedLimitMph.
     */
    private static final Map<Object, Integer> axleSpeedLimits = Collections.synchronizedMap(new WeakHashMap<>());
    private static Method getOptions;
    private static Method getProbeDistance;
    private static Method setProbeDistance;

    private SimurailPhysicsBridge() {
    }

    static Result tick(Level level, PhysicsTrainControllerBlockEntity controller, double speed) {
        if (!initialize()) {
            return Result.NONE;
        }
        NevsSignals.LOGGER.info(
            "Nevs Simurail BRIDGE TICK: controller={} speed={}",
            controller.getBlockPos(),
            speed);
        try {
            // The containing object is compared by reference below to decide which bogeys belong
            // to this controller's train.
            Object controllerSubLevel = getContainingBlockEntity.invoke(sableHelper, controller);
            if (controllerSubLevel == null) {
                return Result.NONE;
            }

            // Identity sets count each group or bogey once by reference, whatever their equals
            // methods do.
            Set<Object> groups = Collections.newSetFromMap(new IdentityHashMap<>());
            Set<Object> trainBogeys = Collections.newSetFromMap(new IdentityHashMap<>());
            // Iterates over an array copy, so changes to the shared loaded set during the loop
            // cannot break iteration.
            for (Object bogey : loadedBogeys.toArray()) {
                if (bogey instanceof BlockEntity be
                    && !be.isRemoved()
                    && be.getLevel() == level
                    && getContainingBlockEntity.invoke(sableHelper, be) == controllerSubLevel) {
                    groups.add(getGroup.invoke(bogey));
                }
            }

            // Starts at infinity so the first non-negative distance wins; if it is never lowered,
            // the result reports -1.
            double nearestRed = Double.POSITIVE_INFINITY;
            String nearestName = "";
            for (Object group : groups) {
                List<?> groupMembers = (List<?>) groupBogeys.get(group);
                for (Object member : groupMembers) {
                    if (member instanceof BlockEntity be && !be.isRemoved() && be.getLevel() == level) {
                        trainBogeys.add(member);
                    }
                }
                Object first = getFirst.invoke(group);
                Object last = getLast.invoke(group);
                Object front = getLeadingAxle.invoke(group);
                Object back = getTrailingAxle.invoke(group);
                Object axle;
                // An axle that reports itself as current front wins; otherwise the previous choice
                // is reused, or the pressed direction decides.
                if ((boolean) isCurrentFront.invoke(front)) {
                    axle = front;
                } else if ((boolean) isCurrentFront.invoke(back)) {
                    axle = back;
                } else {
                    axle = lastLeadingAxles.getOrDefault(controller, front);
                    // +1 for forward only, -1 for backward only, 0 when both or neither are
                    // pressed.
                    int request = inputValue(controller);
                    if (request != 0) {
                        Direction facing = controller.getBlockState().getValue(PhysicsTrainControllerBlock.FACING);
                        Vec3 controllerPos = SablePhysicsBridge.project(level, controller.getBlockPos().getCenter());
                        // Heading runs from the controller toward the block it faces, reversed
                        // when backward is pressed.
                        Vec3 heading = SablePhysicsBridge
                            .project(level, controller.getBlockPos().relative(facing).getCenter())
                            .subtract(controllerPos)
                            .scale(request);
                        Vec3 firstPos = SablePhysicsBridge.project(level, ((BlockEntity) first).getBlockPos().getCenter());
                        Vec3 lastPos = SablePhysicsBridge.project(level, ((BlockEntity) last).getBlockPos().getCenter());
                        // Axis points from the last bogey to the first; a squared length of 0.01
                        // means the two are within 0.1 blocks.
                        Vec3 axis = firstPos.subtract(lastPos);
                        if (axis.lengthSqr() <= 0.01) {
                            // Bogeys share a block position; fall back to the axles' track positions
                            TravellingPoint frontPoint = (TravellingPoint) getTrackPoint.invoke(front);
                            TravellingPoint backPoint = (TravellingPoint) getTrackPoint.invoke(back);
                            TrackGraph graph = (TrackGraph) getTrackGraph.invoke(front);
                            if (graph != null
                                && frontPoint.edge != null
                                && backPoint.edge != null
                                && graph == getTrackGraph.invoke(back)) {
                                axis = frontPoint.getPosition(graph)
                                    .subtract(backPoint.getPosition(graph));
                            }
                        }
                        // Example: with an axis of (4, 0, 0) and a heading of (-1, 0, 0) from
                        // pressing backward, the dot product is -4, so the back axle leads.
                        if (axis.lengthSqr() > 0.01) {
                            axle = axis.dot(heading) >= 0 ? front : back;
                        }
                    }
                    // The remembered axle may belong to another group, since the map is keyed only
                    // by controller, so it is reset to the front axle.
                    if (axle != front && axle != back) {
                        axle = front;
                    }
                }
                lastLeadingAxles.put(controller, axle);
                // The front axle is taken to sit on the group's first bogey, and the back axle on
                // its last.
                Object leadingBogey = axle == front ? first : last;
                double bogeySpeed = ((Number) getMovementSpeed.invoke(leadingBogey)).doubleValue();
                for (Object member : groupMembers) {
                    Object options = getOptions.invoke(member);
                    float configuredProbe = ((Number) getProbeDistance.invoke(options)).floatValue();
                    // Needed range is speed²/4 + 12, clamped to 192..256: speed 20 gives 112 and
                    // is raised to 192, speed 30 gives 237, and speed 40 gives 412 and is capped
                    // at 256. Ranges are only raised, never lowered.
                    float neededProbe = (float) Math.min(256.0, Math.max(192.0, speed * speed / 4.0 + 12.0));
                    if (configuredProbe < neededProbe) {
                        setProbeDistance.invoke(options, neededProbe);
                        ((BlockEntity) member).setChanged();
                    }
                }
                // The speed limit is computed and published only on the server level.
                if (level instanceof ServerLevel serverLevel) {
                    int limit = SpeedLimitManager.physicsLimit(
                        serverLevel,
                        (TrackGraph) getTrackGraph.invoke(axle),
                        (TravellingPoint) getTrackPoint.invoke(axle),
                        bogeySpeed,
                        controller.getSpeedLimitMph());
                    // Writes only on change, avoiding a redundant setter call each tick.
                    if (limit != controller.getSpeedLimitMph()) {
                        controller.setSpeedLimitMph(limit);
                    }
                    // Every axle of every bogey in the group gets the same limit, so
                    // getSpeedLimitMph answers for any of them.
                    for (Object member : groupMembers) {
                        Object axleA = getAxle.invoke(member, true);
                        Object axleB = getAxle.invoke(member, false);
                        if (axleA != null) {
                            axleSpeedLimits.put(axleA, limit);
                            NevsSignals.LOGGER.info(
                                "Nevs Simurail BRIDGE MAP: axle={} side=A limit={} mph",
                                System.identityHashCode(axleA),
                                limit);
                        }
                        if (axleB != null) {
                            axleSpeedLimits.put(axleB, limit);
                            NevsSignals.LOGGER.info(
                                "Nevs Simurail BRIDGE MAP: axle={} side=B limit={} mph",
                                System.identityHashCode(axleB),
                                limit);
                        }
                    }
                }
                Object probe = getProbeData.invoke(axle);
                double distance = ((Number) getOccupiedSignalDistance.invoke(probe)).doubleValue();
                // A negative distance means the probe reports no occupied signal.
                if (distance >= 0 && distance < nearestRed) {
                    nearestRed = distance;
                    Object names = getOccupiedSignalNames.invoke(probe);
                    // Takes the first reported name, or an empty string when there is no non-empty
                    // list.
                    nearestName = names instanceof List<?> list && !list.isEmpty() ? String.valueOf(list.getFirst()) : "";
                }
            }

            // The final brake is the stronger of the signal brake and the overspeed brake.
            int brake = PhysicsTrainSafety.signalBrake(speed, nearestRed);
            double allowedSpeed = SpeedUnits
                .mphToBlocksPerTick(controller.getSpeedLimitMph()) * 20.0;
            brake = Math.max(brake, PhysicsTrainSafety.speedBrake(speed, allowedSpeed));
            BlockPos controllerPos = controller.getBlockPos();
            for (Object bogey : trainBogeys) {
                setRemoteBrakeOverride.invoke(bogey, controllerPos, brake);
                // While braking, the strength override is set to 0; otherwise -1 is passed.
                setRemoteStrengthOverride.invoke(bogey, controllerPos, brake > 0 ? 0 : -1);
            }
            return new Result(
                !trainBogeys.isEmpty(),
                Double.isFinite(nearestRed) ? nearestRed : -1,
                brake,
                nearestName);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // Any failure switches the whole bridge off rather than retrying next tick.
            disable(exception);
            return Result.NONE;
        }
    }

    private static int inputValue(PhysicsTrainControllerBlockEntity controller) {
        boolean forward = controller.inputPressed(0);
        boolean backward = controller.inputPressed(1);
        return (forward ? 1 : 0) - (backward ? 1 : 0);
    }

    /**
     * Returns 0 for unknown axles, including after disable clears the map.
     */
    public static int getSpeedLimitMph(Object axle) {
        return axleSpeedLimits.getOrDefault(axle, 0);
    }

    /**
     * Resets every loaded bogey in this level, not only this train's: brake 0, strength -1, and
     * their axle limits dropped.
     */
    static void release(Level level, BlockEntity controller) {
        if (!initialize()) {
            return;
        }
        try {
            Object subLevel = getContainingBlockEntity.invoke(sableHelper, controller);
            if (subLevel == null) {
                return;
            }
            lastLeadingAxles.remove(controller);
            for (Object bogey : loadedBogeys.toArray()) {
                if (bogey instanceof BlockEntity be && be.getLevel() == level) {
                    setRemoteBrakeOverride.invoke(bogey, controller.getBlockPos(), 0);
                    setRemoteStrengthOverride.invoke(bogey, controller.getBlockPos(), -1);
                    // An axle lookup failure is swallowed here so the override reset still reaches
                    // the remaining bogeys.
                    try {
                        Object axleA = getAxle.invoke(bogey, true);
                        Object axleB = getAxle.invoke(bogey, false);
                        if (axleA != null) axleSpeedLimits.remove(axleA);
                        if (axleB != null) axleSpeedLimits.remove(axleB);
                    } catch (ReflectiveOperationException ignored) {}
                }
            }
        } catch (ReflectiveOperationException exception) {
            disable(exception);
        }
    }

    /**
     * Synchronized so that only one thread resolves the handles; later calls just report whether
     * sableHelper survived.
     */
    private static synchronized boolean initialize() {
        if (initialized) {
            return sableHelper != null;
        }
        initialized = true;
        // Both mods must be loaded, and otherwise the bridge stays off for good since initialized
        // is already set.
        if (!ModList.get().isLoaded("simurail") || !ModList.get().isLoaded("sable")) {
            return false;
        }
        try {
            Class<?> bogeyClass = Class.forName("com.crystaelix.simurail.content.bogey.PhysicsBogeyBlockEntity");
            Class<?> groupClass = Class.forName("com.crystaelix.simurail.content.bogey.PhysicsBogeyGroup");
            Class<?> axleClass = Class.forName("com.crystaelix.simurail.content.bogey.PhysicsBogeyAxle");
            Class<?> probeClass = Class.forName("com.crystaelix.simurail.content.bogey.PhysicsBogeyProbeData");
            Class<?> optionsClass = Class.forName("com.crystaelix.simurail.content.bogey.PhysicsBogeyOptions");
            Field loaded = bogeyClass.getField("LOADED_BOGEYS");
            loadedBogeys = (Set<?>) loaded.get(null);
            getOptions = bogeyClass.getMethod("getOptions");
            getGroup = bogeyClass.getMethod("getGroup");
            getAxle = bogeyClass.getMethod("getAxle", boolean.class);
            getLeadingAxle = groupClass.getMethod("getLeadingAxle");
            getTrailingAxle = groupClass.getMethod("getTrailingAxle");
            getFirst = groupClass.getMethod("getFirst");
            getLast = groupClass.getMethod("getLast");
            groupBogeys = groupClass.getField("bogeys");
            getMovementSpeed = bogeyClass.getMethod("getMovementSpeed");
            getTrackGraph = axleClass.getMethod("getTrackGraph");
            getTrackPoint = axleClass.getMethod("getTrackPoint");
            setRemoteStrengthOverride = bogeyClass
                .getMethod("setRemoteStrengthOverride", BlockPos.class, int.class);
            setRemoteBrakeOverride = bogeyClass.getMethod("setRemoteBrakeOverride", BlockPos.class, int.class);
            isCurrentFront = axleClass.getMethod("isCurrentFront");
            getProbeData = axleClass.getMethod("getProbeData");
            getOccupiedSignalDistance = probeClass.getMethod("getOccupiedSignalDistance");
            getOccupiedSignalNames = probeClass.getMethod("getOccupiedSignalNames");
            getProbeDistance = optionsClass.getMethod("getProbeDistance");
            setProbeDistance = optionsClass.getMethod("setProbeDistance", float.class);
            Class<?> sable = Class.forName("dev.ryanhcode.sable.Sable");
            sableHelper = sable.getField("HELPER").get(null);
            // getContaining is looked up on the helper's runtime class, not on a declared
            // interface.
            getContainingBlockEntity = sableHelper.getClass()
                .getMethod("getContaining", BlockEntity.class);
            return true;
        } catch (ReflectiveOperationException | ClassCastException exception) {
            disable(exception);
            return false;
        }
    }

    /**
     * Does not reset initialized, so once sableHelper is nulled, every later initialize call
     * returns false.
     */
    private static void disable(Exception exception) {
        NevsSignals.LOGGER.warn("Simurail physics-train controller bridge disabled: {}", exception.toString());
        loadedBogeys = Collections.emptySet();
        axleSpeedLimits.clear();
        sableHelper = null;
    }
}
