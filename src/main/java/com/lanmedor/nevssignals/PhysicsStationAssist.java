/*
 * Gives a physics train controller server-side help to stop at a station. toggle() finds the
 * nearest station ahead of the front axles of every bogey group sharing the cab's physics body and
 * checks that no train or other cab holds it. It then records the group's bogeys and enters
 * APPROACH. Each tick() re-measures the distance, works out a speed cap and brake level, and
 * pushes both to every bogey and into the static LIMITS map keyed by axle, which capTargetSpeed()
 * reads; these limits lapse unless refreshed within two game ticks. CABS lists cabs with
 * assistance active so that available() and present() can see other cabs. Every reflective lookup
 * goes through Api, whose init() must succeed before any other Api member is used.
 */
package com.lanmedor.nevssignals;

import com.simibubi.create.content.trains.entity.TravellingPoint;
import com.simibubi.create.content.trains.graph.TrackEdge;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/** Server-side driver assistance for stations on Simurail bogeys. */
public final class PhysicsStationAssist {
    /**
     * Shared by every cab: both axles of a bogey map to the same Limit object. release() takes the
     * map's own lock around removeIf, because iterating a synchronized map's views needs manual
     * locking.
     */
    private static final Map<Object, Limit> LIMITS =
            Collections.synchronizedMap(new WeakHashMap<>());
    // Weak keys so removed controllers are not retained.
    private static final Map<PhysicsTrainControllerBlockEntity, Boolean> CABS =
            new WeakHashMap<>();
    /**
     * Tuning for the predictive prompt: a reaction time in seconds, a deceleration for the braking
     * term, an added margin, and clamp bounds for the total warning distance.
     */
    private static final double PROMPT_REACTION_SECONDS = 4.0;
    private static final double PROMPT_DECELERATION = 1.25;
    private static final double PROMPT_SAFETY_MARGIN = 12.0;
    private static final double PROMPT_MIN_DISTANCE = 24.0;
    private static final double PROMPT_MAX_DISTANCE = 240.0;
    /**
     * The prompt is recomputed only on game ticks divisible by this value.
     */
    private static final int PROMPT_REFRESH_TICKS = 4;
    private final PhysicsTrainControllerBlockEntity cab;
    /**
     * Holds the bogeys captured by toggle(). Because it is an identity set, tick() compares it
     * with a freshly found identity set by object identity.
     */
    private final Set<Object> members = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * toggle() moves OFF to APPROACH. Arrival gives HOLD, and an interruption gives STOPPED_SHORT.
     * Toggling while active gives WAIT_FOR_INPUT, and release() returns to OFF.
     */
    private Mode mode = Mode.OFF;
    /**
     * The front axle whose probe found the chosen station; every later probe and at-stop check
     * uses it.
     */
    private Object axle;
    private GlobalStation station;
    /**
     * World position of the station's point on its track edge, against which the axle's position
     * is measured.
     */
    private Vec3 stopPosition;
    /**
     * Becomes true once a driver is seated with no drive input. Departure needs this neutral step
     * first, so an input already held when toggling does not release the brake at once.
     */
    private boolean neutralSeen;
    /**
     * MIN_VALUE marks "never pressed". toggle() tests it before subtracting, because now -
     * MIN_VALUE overflows to a negative number and would swallow the first press.
     */
    private long lastToggle = Long.MIN_VALUE;
    /**
     * Remaining track distance, refreshed each approach tick. initialApproachDistance keeps the
     * value from toggle() as the HUD denominator.
     */
    private double distance;
    private double initialApproachDistance;

    public PhysicsStationAssist(PhysicsTrainControllerBlockEntity cab) {
        this.cab = cab;
    }

    /**
     * Runs only on the server. While active, it latches the brake and waits for the driver; while
     * OFF, it tries to start an approach to the nearest free station.
     */
    public void toggle(Player player) {
        Level level = cab.getLevel();
        if (level == null || level.isClientSide) return;
        // Discard an obvious double press.
        long now = level.getGameTime();
        // Example: a press at tick 100 is accepted, one at 103 is ignored, and one at 105 is
        // accepted again.
        if (lastToggle != Long.MIN_VALUE && now - lastToggle < 5) return;
        lastToggle = now;
        // Every active mode, HOLD included, goes to WAIT_FOR_INPUT rather than OFF. tick() then
        // keeps publishing a zero cap and full brakes until the driver departs.
        if (mode != Mode.OFF) {
            // Hold the brake until the driver deliberately applies power to resume.
            mode = Mode.WAIT_FOR_INPUT;
            neutralSeen = false;
            cab.clearStationApproachHud();
            message(player, "station.release");
            return;
        }
        // init() is tried only once, so a failure here repeats on every later press without
        // retrying.
        if (!Api.init()) {
            cab.clearUpcomingStationPrompt();
            message(player, "station.unavailable");
            return;
        }
        try {
            Set<Object> groups = findGroups();
            Stop nearest = null;
            Object chosenAxle = null;
            // Both ends of each group are considered, but only an axle that is currently the front
            // is probed. The shortest track distance wins.
            for (Object group : groups) {
                for (Object candidate : new Object[]{Api.leading.invoke(group), Api.trailing.invoke(group)}) {
                    if (!(boolean) Api.currentFront.invoke(candidate)) continue;
                    Stop stop = probe(candidate, null);
                    if (stop != null && (nearest == null || stop.distance < nearest.distance)) {
                        nearest = stop;
                        chosenAxle = candidate;
                    }
                }
            }
            if (nearest == null) {
                cab.clearUpcomingStationPrompt();
                message(player, "station.none");
                return;
            }
            // A station that is assembling, has a present or imminent train, is unloaded, or is
            // claimed by another cab is refused.
            if (!available(nearest.station)) {
                cab.clearUpcomingStationPrompt();
                message(player, "station.occupied");
                return;
            }
            Set<Object> found = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object group : groups) found.addAll((List<?>) Api.members.get(group));
            // If any axle already has a live limit owned by another assist, another cab is driving
            // these bogeys; limits that have lapsed are ignored.
            for (Object bogey : found) {
                for (boolean front : new boolean[]{true, false}) {
                    Limit existing = LIMITS.get(Api.axle.invoke(bogey, front));
                    if (existing != null && existing.owner != this && live(existing)) {
                        message(player, "station.busy");
                        return;
                    }
                }
            }
            cab.clearUpcomingStationPrompt();
            // members is empty here, because OFF is only reached at construction or through
            // release(), and both leave it empty.
            members.addAll(found);
            axle = chosenAxle;
            station = nearest.station;
            stopPosition = nearest.position;
            distance = nearest.distance;
            initialApproachDistance = nearest.distance;
            mode = Mode.APPROACH;
            CABS.put(cab, true);
            updateStationHud();
            message(player, "station.approach", station.name);
            // Publishes the first limits immediately instead of waiting for the next tick.
            tick();
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail(e);
        }
    }

    /**
     * Each call in an active mode re-stamps every bogey's limit, so it must run at least every two
     * game ticks or live() treats the limits as lapsed.
     */
    public void tick() {
        Level level = cab.getLevel();
        if (level == null || level.isClientSide) return;
        if (mode == Mode.OFF) {
            updateUpcomingStationPrompt(level);
            return;
        }
        cab.clearUpcomingStationPrompt();
        try {
            Set<Object> connected = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object group : findGroups()) connected.addAll((List<?>) Api.members.get(group));
            // Any bogey added, removed, unloaded or moved to another level since toggle() makes
            // the sets differ.
            if (!connected.equals(members)
                    || members.stream().anyMatch(bogey -> !(bogey instanceof BlockEntity be)
                    || be.isRemoved() || be.getLevel() != level)) {
                // Never leave a stale brake latch if the player couples cars or removes a bogey.
                release();
                tellDriver("station.disconnected");
                return;
            }
            Vec3 velocity = SablePhysicsBridge.velocity(level, cab.getBlockPos().getCenter());
            double speed = velocity.length();
            // A non-finite speed ends the approach and is treated as standing still, so the
            // arithmetic below stays finite.
            if (!Double.isFinite(speed)) {
                mode = Mode.STOPPED_SHORT;
                speed = 0.0;
                cab.clearStationApproachHud();
            }
            // The defaults of a zero cap and brake level 15 apply in every mode except an ongoing
            // approach.
            double cap = 0.0;
            int brakes = 15;

            if (mode == Mode.WAIT_FOR_INPUT) {
                // Input 0 or 1 counts as a drive request.
                boolean driving = cab.inputPressed(0) || cab.inputPressed(1);
                if (cab.hasUser() && !driving) neutralSeen = true;
                if (cab.hasUser() && neutralSeen && driving) {
                    release();
                    tellDriver("station.depart");
                    return;
                }
            } else if (mode == Mode.APPROACH) {
                // Losing the driver, or another train or cab taking the station, interrupts the
                // approach.
                if (!cab.hasUser() || !available(station)) {
                    mode = Mode.STOPPED_SHORT;
                    cab.clearStationApproachHud();
                } else {
                    // Passing the station id makes probe() record only that station.
                    Stop probed = probe(axle, station.id);
                    if (probed != null) {
                        distance = probed.distance;
                    } else {
                        // The station is no longer ahead; count it as reached only when the axle sits at the stop.
                        TravellingPoint point = (TravellingPoint) Api.point.invoke(axle);
                        TrackGraph graph = (TrackGraph) Api.graph.invoke(axle);
                        double distanceToStop = graph == null || point.edge == null ? Double.POSITIVE_INFINITY
                                : point.edge.getPosition(graph, point.position / point.edge.getLength())
                                .distanceTo(stopPosition);
                        // Snapping to zero when within 0.6 blocks lets the arrival check below
                        // fire. Example: 0.4 blocks from the stop counts as reached, while 0.8
                        // blocks ends in STOPPED_SHORT.
                        if (distanceToStop <= 0.6) distance = 0.0;
                        else {
                            mode = Mode.STOPPED_SHORT;
                            cab.clearStationApproachHud();
                        }
                    }
                    if (mode == Mode.APPROACH) {
                        updateStationHud();
                        // Arrival is judged from distance and speed together. Otherwise the cap
                        // shrinks with remaining distance, and brake power follows how far the
                        // speed sits above that cap.
                        if (StationApproachMath.arrived(distance, speed)) {
                            mode = Mode.HOLD;
                            cab.setStationApproachHud(1.0F, true);
                            tellDriver("station.arrived", station.name);
                        } else {
                            cap = StationApproachMath.targetSpeed(distance);
                            brakes = StationApproachMath.brakePower(speed, cap);
                        }
                    }
                }
            } else if (mode == Mode.HOLD && (speed > 0.25 || !atStop())) {
                mode = Mode.STOPPED_SHORT;
                cab.clearStationApproachHud();
            }

            if (mode != Mode.APPROACH) {
                cap = 0.0;
                brakes = 15;
            }
            for (Object bogey : members) {
                // Command the bogey brake as well; strength is zero whenever the speed cap is zero.
                Api.brake.invoke(bogey, cab.getBlockPos(), brakes);
                // 0 cuts traction when the cap is zero; -1 is sent otherwise, the same value
                // release() restores.
                Api.strength.invoke(bogey, cab.getBlockPos(), cap == 0.0 ? 0 : -1);
                // Stamped with the current game time; live() accepts it for two ticks after this
                // one.
                Limit limit = new Limit(this, level, level.getGameTime(), cap);
                LIMITS.put(Api.axle.invoke(bogey, true), limit);
                LIMITS.put(Api.axle.invoke(bogey, false), limit);
            }
            // Status messages repeat once every 20 game ticks. APPROACH shows progress on the HUD
            // instead.
            if (level.getGameTime() % 20L == 0L) {
                switch (mode) {
                    case HOLD -> tellDriver("station.arrived", station.name);
                    case WAIT_FOR_INPUT -> tellDriver("station.release");
                    case STOPPED_SHORT -> tellDriver("station.interrupted");
                    default -> { }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail(e);
        }
    }

    /** Estimates the stopping plus reaction distance ahead of a driven train. */
    private void updateUpcomingStationPrompt(Level level) {
        // Without a seated driver there is no one to warn.
        if (!cab.hasUser()) {
            cab.clearUpcomingStationPrompt();
            return;
        }
        if (level.getGameTime() % PROMPT_REFRESH_TICKS != 0) return;
        if (!Api.init()) {
            cab.clearUpcomingStationPrompt();
            return;
        }
        try {
            Set<Object> groups = findGroups();
            if (groups.isEmpty()) {
                cab.clearUpcomingStationPrompt();
                return;
            }
            Stop nearest = null;
            for (Object group : groups) {
                for (Object candidate : new Object[]{Api.leading.invoke(group), Api.trailing.invoke(group)}) {
                    if (!(boolean) Api.currentFront.invoke(candidate)) continue;
                    Stop stop = probe(candidate, null);
                    if (stop != null && (nearest == null || stop.distance < nearest.distance))
                        nearest = stop;
                }
            }
            // An occupied or claimed station is not announced.
            if (nearest == null || !available(nearest.station)) {
                cab.clearUpcomingStationPrompt();
                return;
            }
            Vec3 velocity = SablePhysicsBridge.velocity(level, cab.getBlockPos().getCenter());
            double speed = velocity.length();
            if (!Double.isFinite(speed)) speed = 0.0;
            // Example: at speed 5 the reaction distance is 20 and the braking distance is 25 / 2.5
            // = 10; adding the margin gives 42, which lies inside 24 to 240. At speed 0 the sum of
            // 12 is raised to 24.
            double reactionDistance = speed * PROMPT_REACTION_SECONDS;
            double brakingDistance = speed * speed / (2.0 * PROMPT_DECELERATION);
            double warningDistance = Math.clamp(reactionDistance + brakingDistance + PROMPT_SAFETY_MARGIN,
                    PROMPT_MIN_DISTANCE, PROMPT_MAX_DISTANCE);
            if (nearest.distance <= warningDistance)
                cab.setUpcomingStationPrompt(nearest.station.name);
            else cab.clearUpcomingStationPrompt();
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A predictive prompt must never risk the server; just clear it.
            cab.clearUpcomingStationPrompt();
            // Logged at debug level because this runs every few ticks while a driver sits in the
            // cab.
            NevsSignals.LOGGER.debug("Unable to update upcoming station prompt", e);
        }
    }

    /** Publishes client-renderable fractional progress rather than raw metres. */
    private void updateStationHud() {
        // Example: with 100 at the start and 50 left, fraction is 0.5, speedFraction is 0.75 and
        // progress is 0.25; with 0 left, progress is 1. The floor of 1 avoids dividing by a zero
        // start distance.
        double denominator = Math.max(1.0, initialApproachDistance);
        double fraction = Math.clamp(distance / denominator, 0.0, 1.0);
        // Progress follows a squared curve of the remaining distance fraction.
        double speedFraction = Math.clamp(1.0 - (1.0 - fraction) * (1.0 - fraction), 0.0, 1.0);
        float progress = (float) (1.0 - speedFraction);
        cab.setStationApproachHud(progress, false);
    }

    /** Releases all overrides owned by this controller's current bogey group. */
    public void release() {
        cab.clearStationApproachHud();
        cab.clearUpcomingStationPrompt();
        synchronized (LIMITS) {
            LIMITS.values().removeIf(limit -> limit.owner == this);
        }
        for (Object bogey : members) {
            try {
                // Brake 0 and strength -1 hand control back to the bogey.
                Api.brake.invoke(bogey, cab.getBlockPos(), 0);
                Api.strength.invoke(bogey, cab.getBlockPos(), -1);
            } catch (ReflectiveOperationException ignored) {
                // The bogey may have been disposed between detection and cleanup.
            }
        }
        members.clear();
        mode = Mode.OFF;
        station = null;
        axle = null;
        distance = 0.0;
        initialApproachDistance = 0.0;
        CABS.remove(cab);
    }

    /** Bounds a Simurail target speed to the limit published for this physical axle. */
    public static double capTargetSpeed(Object axle, double target) {
        Limit limit = LIMITS.get(axle);
        if (limit == null) return target;
        if (!live(limit)) {
            LIMITS.remove(axle);
            return target;
        }
        return Math.clamp(target, -limit.speed, limit.speed);
    }

    private static boolean live(Limit limit) {
        // Example: a limit stamped at tick 100 stays live through tick 102, provided the owning
        // cab is not removed and is in the same level.
        return !limit.owner.cab.isRemoved() && limit.owner.cab.getLevel() == limit.level
                && limit.level.getGameTime() - limit.tick <= 2L;
    }

    /**
     * True only when a registered cab in the same level is in HOLD at exactly this station, and
     * its chunk is loaded with the same block entity object still in place.
     */
    public static boolean present(StationBlockEntity blockEntity) {
        for (PhysicsTrainControllerBlockEntity cab : CABS.keySet()) {
            PhysicsStationAssist assist = cab.stationAssist;
            if (cab.isRemoved() || cab.getLevel() != blockEntity.getLevel()
                    || assist.mode != Mode.HOLD || assist.station != blockEntity.getStation()) continue;
            // Only count a controller whose block entity is already loaded, without forcing a chunk load.
            Level level = blockEntity.getLevel();
            if (!level.hasChunkAt(cab.getBlockPos())) continue;
            if (level.getBlockEntity(cab.getBlockPos()) != cab) continue;
            return true;
        }
        return false;
    }

    /**
     * The cab's own CABS entry is skipped. Any other cab in a non-OFF mode targeting this station,
     * whether waiting, holding or stopped short, blocks it.
     */
    private boolean available(GlobalStation target) {
        Level level = cab.getLevel();
        if (target == null || target.assembling || target.getPresentTrain() != null
                || target.getImminentTrain() != null || !level.hasChunkAt(target.blockEntityPos)
                || !(level.getBlockEntity(target.blockEntityPos) instanceof StationBlockEntity blockEntity)
                || blockEntity.getStation() != target) return false;
        for (PhysicsTrainControllerBlockEntity other : CABS.keySet()) {
            PhysicsStationAssist assist = other.stationAssist;
            if (other != cab && !other.isRemoved() && other.getLevel() == level
                    && assist.station == target && assist.mode != Mode.OFF) return false;
        }
        return true;
    }

    /**
     * Allows 1 block, looser than the 0.6 used for arrival, so a small settle after arriving does
     * not break HOLD.
     */
    private boolean atStop() throws ReflectiveOperationException {
        TravellingPoint point = (TravellingPoint) Api.point.invoke(axle);
        TrackGraph graph = (TrackGraph) Api.graph.invoke(axle);
        return graph != null && point.edge != null && available(station)
                && point.edge.getPosition(graph, point.position / point.edge.getLength())
                .distanceTo(stopPosition) <= 1.0;
    }

    /**
     * Collects the groups of all loaded bogeys that share the cab's physics body and level. A cab
     * on no body yields an empty set.
     */
    private Set<Object> findGroups() throws ReflectiveOperationException {
        Set<Object> result = Collections.newSetFromMap(new IdentityHashMap<>());
        Object ship = Api.containing.invoke(Api.helper, cab);
        if (ship == null) return result;
        // toArray copies the shared set, so the loop walks a snapshot.
        for (Object value : Api.loaded.toArray()) {
            if (!(value instanceof BlockEntity bogey) || bogey.isRemoved()
                    || bogey.getLevel() != cab.getLevel()
                    || Api.containing.invoke(Api.helper, bogey) != ship) continue;
            result.add(Api.group.invoke(bogey));
        }
        // Bogeys without a group would otherwise add null to the result.
        result.remove(null);
        return result;
    }

    /**
     * Probes with a copy of the axle's track point, so travelling it never moves the real axle. It
     * returns null when the axle is off the graph or nothing matching is found within range.
     */
    private Stop probe(Object axle, UUID target) throws ReflectiveOperationException {
        TrackGraph graph = (TrackGraph) Api.graph.invoke(axle);
        TravellingPoint point = (TravellingPoint) Api.point.invoke(axle);
        if (graph == null || point.edge == null || point.node1 == null || point.node2 == null)
            return null;
        TravellingPoint probe = new TravellingPoint(point.node1, point.node2, point.edge,
                point.position, point.upsideDown);
        TravellingPoint.ITrackSelector selector =
                (TravellingPoint.ITrackSelector) Api.control.invoke(axle, probe);
        // Scan up to 256 blocks in the axle's logical direction of travel.
        final Stop[] found = new Stop[1];
        // The sign of the distance chooses the scan direction from the axle's logical front.
        double direction = Api.logicalFront.getBoolean(axle) ? 256.0 : -256.0;
        probe.travel(graph, direction, selector, (distance, signal) -> {
            // Stations that cannot be approached from this side are skipped. With a target given,
            // any other station records nothing.
            if (!(signal.getFirst() instanceof GlobalStation stop)
                    || !stop.canApproachFrom(signal.getSecond().getSecond())) return false;
            if (target != null && !target.equals(stop.id)) return true;
            TrackEdge edge = graph.getConnection(signal.getSecond());
            // The distance is taken as an absolute value because a scan in the negative direction
            // reports negative distances.
            found[0] = new Stop(stop, Math.abs(distance), edge.getPosition(graph,
                    stop.getLocationOn(edge) / edge.getLength()));
            return true;
        }, probe.ignoreTurns(), portal -> true);
        return found[0];
    }

    /**
     * Any reflective or runtime error ends assistance completely and tells the drivers.
     */
    private void fail(Exception e) {
        NevsSignals.LOGGER.warn("Station assistance stopped", e);
        release();
        tellDriver("station.error");
    }

    private void tellDriver(String key, Object... args) {
        if (cab.getLevel() == null) return;
        // Every player in the level who is using this cab gets the message.
        for (Player player : cab.getLevel().players())
            if (cab.isUsedBy(player)) message(player, key, args);
    }

    private static void message(Player player, String key, Object... args) {
        // The key is prefixed with the mod's message namespace and shown in the action bar.
        player.displayClientMessage(Component.translatable("message.nevs_signals." + key, args), true);
    }

    private enum Mode { OFF, APPROACH, HOLD, WAIT_FOR_INPUT, STOPPED_SHORT }
    /**
     * speed is a magnitude; capTargetSpeed applies it symmetrically in both directions.
     */
    private record Limit(PhysicsStationAssist owner, Level level, long tick, double speed) { }
    private record Stop(GlobalStation station, double distance, Vec3 position) { }

    /** Isolates reflective references to Simurail/Sable until they have been resolved. */
    private static final class Api {
        /**
         * attempted makes init() run its lookups at most once; ready records whether they all
         * succeeded.
         */
        private static boolean attempted, ready;
        private static Set<?> loaded;
        private static Object helper;
        private static Method containing, group, leading, trailing, currentFront, axle, graph,
                point, control, brake, strength;
        private static Field members, logicalFront;

        private static boolean init() {
            if (attempted) return ready;
            attempted = true;
            // If either mod is missing, init() returns false without any reflection, and the
            // result is never retried.
            if (!ModList.get().isLoaded("simurail") || !ModList.get().isLoaded("sable")) return false;
            try {
                Class<?> bogey = Class.forName("com.crystaelix.simurail.content.bogey.PhysicsBogeyBlockEntity");
                Class<?> bogeyGroup = Class.forName("com.crystaelix.simurail.content.bogey.PhysicsBogeyGroup");
                Class<?> bogeyAxle = Class.forName("com.crystaelix.simurail.content.bogey.PhysicsBogeyAxle");
                // A static set of loaded bogeys, read by findGroups() on every call.
                loaded = (Set<?>) bogey.getField("LOADED_BOGEYS").get(null);
                helper = Class.forName("dev.ryanhcode.sable.Sable").getField("HELPER").get(null);
                containing = helper.getClass().getMethod("getContaining", BlockEntity.class);
                group = bogey.getMethod("getGroup");
                axle = bogey.getMethod("getAxle", boolean.class);
                brake = bogey.getMethod("setRemoteBrakeOverride", BlockPos.class, int.class);
                strength = bogey.getMethod("setRemoteStrengthOverride", BlockPos.class, int.class);
                members = bogeyGroup.getField("bogeys");
                leading = bogeyGroup.getMethod("getLeadingAxle");
                trailing = bogeyGroup.getMethod("getTrailingAxle");
                currentFront = bogeyAxle.getMethod("isCurrentFront");
                graph = bogeyAxle.getMethod("getTrackGraph");
                point = bogeyAxle.getMethod("getTrackPoint");
                // control and logicalFront are not public, so they are made accessible.
                control = bogeyAxle.getDeclaredMethod("control", TravellingPoint.class);
                control.setAccessible(true);
                logicalFront = bogeyAxle.getDeclaredField("logicalFront");
                logicalFront.setAccessible(true);
                ready = true;
            } catch (ReflectiveOperationException | RuntimeException failure) {
                NevsSignals.LOGGER.warn("Simurail station API unavailable", failure);
            }
            return ready;
        }
    }

}
