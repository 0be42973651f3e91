/*
 * Tests speed boards end to end through the game fixture: boards are placed and set, bound to the
 * straight A-B edge with the linker, and then checked. The checks tick trains or call physicsLimit
 * at points set by distance along the edge, and read the speed and placement HUDs from one posted
 * render event. Each test gets a fresh graph built in buildTrack. It is registered in Create's
 * global network map, which cleanUp clears along with the other static state it resets, so no test
 * sees another's graph, controlled train or cached placement.
 */
package com.lanmedor.nevssignals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanmedor.nevssignals.mixin.BezierConnectionAccessor;
import com.lanmedor.nevssignals.mixin.PlacementInfoAccessor;
import com.lanmedor.nevssignals.speed.SpeedLimitManager;
import com.lanmedor.nevssignals.speed.SpeedLimitedTrain;
import com.lanmedor.nevssignals.speed.TrackGeometry;
import com.lanmedor.nevssignals.speed.TrackSpeedCalculator;
import com.railwayteam.railways.Railways;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.actors.trainControls.ControlsHandler;
import com.simibubi.create.content.trains.entity.Carriage;
import com.simibubi.create.content.trains.entity.CarriageContraptionEntity;
import com.simibubi.create.content.trains.entity.Train;
import com.simibubi.create.content.trains.entity.TravellingPoint;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;
import com.simibubi.create.content.trains.track.BezierConnection;
import com.simibubi.create.content.trains.track.TrackPlacement;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 12: speed boards bound to Create track limit passing trains and physics bogeys; the speed and
 * track-placement HUDs. Track runs along x = 300.5 from A (z = -30) to B (z = 30); the track block at
 * z = 0 is crossed 30.5 blocks from A. Boards placed facing north limit trains heading south (+z).
 */
class SpeedLimitTest {
    /**
     * The board stands two blocks east of this track block; CROSSING is where a southbound point
     * passes it, measured from A.
     */
    private static final BlockPos TRACK = new BlockPos(300, 64, 0);
    private static final BlockPos BOARD = new BlockPos(302, 64, 0);
    private static final double CROSSING = 30.5;

    private TestGame game;
    private TrackGraph graph;
    private TrackNode a, b;

    @BeforeEach
    void buildTrack() {
        // Each test starts a new server, so blocks from an earlier test are gone, but the static
        // registries reset in cleanUp are not.
        game = new TestGame();
        game.player.setPos(301.5D, 64.0D, -3.5D);
        graph = new TrackGraph();
        // Registering by id puts the graph in Create's global network map, where it can be found
        // from a track position; cleanUp removes it again.
        Create.RAILWAYS.trackNetworks.put(graph.id, graph);
        graph.connectNodes(new TrackNodeLocation(300.5, 64, -30), new TrackNodeLocation(300.5, 64, 30));
        a = graph.locateNode(new TrackNodeLocation(300.5, 64, -30));
        b = graph.locateNode(new TrackNodeLocation(300.5, 64, 30));
        // A real track block at TRACK gives the linker something to bind to; the graph alone has
        // no blocks.
        game.level.setBlock(TRACK, AllBlocks.TRACK.get().defaultBlockState(), 3);
    }

    @AfterEach
    void cleanUp() {
        Create.RAILWAYS.trackNetworks.remove(graph.id);
        ControlsHandler.stopControlling();
        TrackPlacement.cached = null;
    }

    @Test
    void redBoardBoundWithLinkerLimitsTheTrainThatPassesIt() {
        placeBoard(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), BOARD, 40);
        link(BOARD, TRACK);
        assertEquals("Speed limit 40 mph bound to track at 300, 64, 0.", message());

        LimitedTrain train = train(0.5, southbound(25), southbound(20));
        run(train, 10);
        // Ten ticks leave the front short of the crossing at 30.5; the limit is read at the start
        // of each tick, before the train moves.
        assertEquals(0, train.limit, "not there yet");
        run(train, 4);
        assertEquals(40, train.limit);
    }

    @Test
    void divergingBoardAppliesOnlyWhileItsSwitchIsSetToItsRoute() {
        // The casing is the linker target for a diverging board, and the switch beside it decides
        // which exit is set.
        BlockPos casing = new BlockPos(304, 64, 4), points = new BlockPos(305, 64, 4);
        game.level.setBlock(casing, AllBlocks.ANDESITE_CASING.get().defaultBlockState(), 3);
        game.level.setBlock(points, Railways.ANDESITE_SWITCH.get().defaultBlockState(), 3);
        placeBoard(NevsSignals.SPEED_BOARD_DIVERGING_ITEM.get(), BOARD, 30);
        link(BOARD, casing);
        // The third click, on the branch track, finishes the route, because the linker is still in
        // hand from link.
        game.use(TRACK, Direction.UP);
        assertEquals("Diverging 30 mph LEFT route complete: branch track 300, 64, 0 + junction 305, 64, 4.", message());

        String[] states = {"NORMAL", "REVERSE_LEFT", "REVERSE_RIGHT"};
        int[] expected = {0, 30, 0};
        // Three passes see each switch state in turn; only REVERSE_LEFT matches the board's LEFT
        // route, so only it yields 30 and the others yield the default.
        for (int i = 0; i < 3; i++) {
            LimitedTrain train = train(0.5, southbound(CROSSING), southbound(25));
            SpeedLimitManager.tickTrain(game.level, train);
            assertEquals(expected[i], train.limit, states[i]);
            // At speed 10 the window is 10/20 + 0.05 = 0.55, so a bogey 0.1 past the crossing is
            // inside it; a non-matching route gives back the default 7.
            assertEquals(expected[i] == 0 ? 7 : 30,
                    SpeedLimitManager.physicsLimit(game.level, graph, southbound(CROSSING + 0.1), 10, 7), states[i]);
            // Emptying the hand makes the next click a bare-handed use of the switch, not another
            // linker click.
            game.hold(null);
            game.use(points, Direction.UP); // throws the switch to its next exit
        }
    }

    @Test
    void physicsBogeyTakesTheLimitOfTheNearestBoardItCrossed() {
        // The second pair sits one block south, so its crossing is at 31.5 from A.
        BlockPos track2 = TRACK.south(), board2 = BOARD.south();
        game.level.setBlock(track2, AllBlocks.TRACK.get().defaultBlockState(), 3);
        placeBoard(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), BOARD, 40);
        link(BOARD, TRACK);
        placeBoard(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), board2, 150);
        link(board2, track2);

        // Signed speed in blocks per second: window |speed| / 20 + 0.05 past the board.
        assertEquals(40, SpeedLimitManager.physicsLimit(game.level, graph, southbound(30.6), 20, 7));
        // At 30.4 the bogey has not reached 30.5 yet, so the default 7 comes back.
        assertEquals(7, SpeedLimitManager.physicsLimit(game.level, graph, southbound(30.4), 20, 7), "before the board");
        // Speed 2 gives a window of 2/20 + 0.05 = 0.15, and 30.7 is 0.2 past the board.
        assertEquals(7, SpeedLimitManager.physicsLimit(game.level, graph, southbound(30.7), 2, 7), "beyond the window");
        // Both boards within the window: the nearer crossing (150 mph) wins, capped at 125.
        assertEquals(125, SpeedLimitManager.physicsLimit(game.level, graph, southbound(31.6), 40, 7));
        // Travelling north towards node2, or south reversing towards node1.
        assertEquals(7, SpeedLimitManager.physicsLimit(game.level, graph, northbound(60 - 30.6), 20, 7));
        // 60 - 30.6 from B is 0.1 past the board heading north, which a north-facing board
        // ignores; negative speed means reversing south, so it applies.
        assertEquals(40, SpeedLimitManager.physicsLimit(game.level, graph, northbound(60 - 30.6), -20, 7));
        assertEquals(7, SpeedLimitManager.physicsLimit(game.level, graph, southbound(30.6), 0, 7), "stopped");
    }

    @Test
    void speedometerShowsTheControlledTrainsSpeedInMph() {
        game.joinClient();
        LimitedTrain train = train(-0.5, southbound(10), southbound(5));
        assertTrue(renderHud().isEmpty(), "nothing controlled");
        // The carriage entity is built on the client level, so the HUD finds the controlled train
        // there; the reading is unsigned although the speed is -0.5.
        ControlsHandler.startControlling(new CarriageContraptionEntity(Minecraft.getInstance().level, train.carriages.getFirst()));
        assertEquals(List.of("22", "MPH"), renderHud());
    }

    @Test
    void placementHudShowsCapabilityOrCurveSpeedAndGradient() {
        game.joinClient();
        placement(curve(new Vec3(0, 64, 0), new Vec3(0, 0, 1), new Vec3(0, 64, 40), new Vec3(0, 0, -1)),
                new Vec3(0, 64, 0), new Vec3(0, 64, 40));
        // A straight curve has no radius to limit, so the HUD shows capability and no suggested
        // restriction; equal heights give +0.0%.
        assertEquals(List.of("Straight-track capability: 89 mph", "No curvature restriction suggested", "Gradient: +0.0%"),
                renderHud());

        placement(curve(new Vec3(0, 64, 0), new Vec3(0, 0, 1), new Vec3(50, 66, 50), new Vec3(-1, 0, 0)),
                new Vec3(0, 64, 0), new Vec3(50, 66, 50));
        // The gradient is the 2-block rise over a horizontal run of about 70.7 (the diagonal of 50
        // by 50), about 2.8%.
        assertEquals(List.of("Calculated curve speed: 76 mph (85%)", "Suggested PSR: 75 mph", "Radius: 49.6 blocks",
                "Gradient: +2.8%"), renderHud());
    }

    @Test
    void catchWindowStartsJustShortOfTheBoardAndGrowsWithSpeed() {
        placeBoard(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), BOARD, 40);
        link(BOARD, TRACK);
        assertEquals(0, tickAt(0.1, CROSSING - 0.03), "too short");
        assertEquals(40, tickAt(0.1, CROSSING - 0.01));
        // At speed 0.1 the speed-based window (0.35) is no wider than the minimum of 0.35.
        assertEquals(40, tickAt(0.1, CROSSING + 0.34), "minimum window 0.35");
        assertEquals(0, tickAt(0.1, CROSSING + 0.36));
        // At speed 1.0 the window is 1.0 + 0.25 = 1.25, so 1.2 past is caught and 1.3 is not.
        assertEquals(40, tickAt(1.0, CROSSING + 1.2), "speed + 0.25");
        assertEquals(0, tickAt(1.0, CROSSING + 1.3));
        assertEquals(0, tickAt(1.0E-7, CROSSING), "almost stopped");
    }

    @Test
    void onlyTrainsHeadingTheBoardsWayAreLimited() {
        placeBoard(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), BOARD, 40);
        link(BOARD, TRACK);
        // Points face north; the last carriage's trailing point sits at the board.
        TravellingPoint lead = northbound(60 - CROSSING + 5), tail = northbound(60 - CROSSING);
        LimitedTrain northbound = train(0.5, lead, tail);
        SpeedLimitManager.tickTrain(game.level, northbound);
        assertEquals(0, northbound.limit, "heading north");
        // Moving the lead onto the crossing too shows that a point at the board is not enough
        // while the train heads north.
        lead.position = 60 - CROSSING;
        SpeedLimitManager.tickTrain(game.level, northbound);
        assertEquals(0, northbound.limit, "heading north, front at the board");
        // The same points at negative speed mean the train is reversing south, the way the board
        // faces, so it is limited.
        LimitedTrain reversing = train(-0.5, northbound(60 - CROSSING + 5), northbound(60 - CROSSING));
        SpeedLimitManager.tickTrain(game.level, reversing);
        assertEquals(40, reversing.limit, "reversing south");
    }

    @Test
    void removedUnboundWarningAndStaleBoardsDoNotApply() {
        BlockPos warning = BOARD.north(), stale = BOARD.south(), unbound = BOARD.north().north();
        // A board bound in an older server's level of the same dimension.
        placeBoard(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), stale, 50);
        link(stale, TRACK);
        // Replacing the game leaves the stale board's binding in an old level of the same
        // dimension, and the graph stays registered, so only the level differs.
        game = new TestGame();
        game.level.setBlock(TRACK, AllBlocks.TRACK.get().defaultBlockState(), 3);
        assertEquals(0, tickAt(0.5, CROSSING), "stale board");

        SpeedBoardBlockEntity board = placeBoard(NevsSignals.SPEED_BOARD_WARNING_ITEM.get(), warning, 20);
        // Binding directly, without the linker, shows that a warning board's type alone keeps it
        // from limiting.
        board.setTrackTarget(game.level.dimension(), TRACK, new Vec3(0, 0, 1), Direction.AxisDirection.POSITIVE);
        assertEquals(0, tickAt(0.5, CROSSING), "warning board");

        placeBoard(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), unbound, 60);
        link(unbound, TRACK);
        assertEquals(60, tickAt(0.5, CROSSING));
        // A sneaking use of a bound board clears its binding; shift is released again so the later
        // links are not sneak clicks.
        game.player.setShiftKeyDown(true);
        game.use(unbound, Direction.UP);
        game.player.setShiftKeyDown(false);
        assertEquals("Speed limit route/track binding cleared.", message());
        assertEquals(0, tickAt(0.5, CROSSING), "binding cleared");

        placeBoard(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), BOARD, 70);
        link(BOARD, TRACK);
        assertEquals(70, tickAt(0.5, CROSSING));
        // Breaking the board must remove its effect even though its binding was never cleared.
        game.level.destroyBlock(BOARD, false);
        assertEquals(0, tickAt(0.5, CROSSING), "board broken");
    }

    @Test
    void trackGeometryOnStraightCurvedAndSlopedTrack() {
        BezierConnection straight = curve(new Vec3(0, 64, 0), new Vec3(0, 0, 1), new Vec3(0, 64, 30), new Vec3(0, 0, -1));
        assertTrue(TrackGeometry.isStraight(straight));
        assertEquals(Double.POSITIVE_INFINITY, TrackGeometry.minimumRadius(straight));

        BezierConnection sloped = curve(new Vec3(0, 64, 0), new Vec3(0, 0.1, 1), new Vec3(0, 67, 30), new Vec3(0, -0.1, -1));
        // The axes differ only in y, so a slope with no turn counts as straight.
        assertTrue(TrackGeometry.isStraight(sloped), "height change alone stays straight");
        assertEquals(0.1, TrackGeometry.grade(new Vec3(0, 64, 0), new Vec3(0, 67, 30)), 1.0E-9);
        // Grade is rise over horizontal run: -2 over hypot(30, 40) = 50 gives -0.04; a pure
        // vertical move has no run and gives 0.
        assertEquals(-0.04, TrackGeometry.grade(new Vec3(0, 66, 0), new Vec3(30, 64, 40)), 1.0E-9);
        assertEquals(0.0, TrackGeometry.grade(new Vec3(5, 64, 5), new Vec3(5, 70, 5)), "same column");

        BezierConnection quarter = curve(new Vec3(0, 64, 0), new Vec3(0, 0, 1), new Vec3(20, 64, 20), new Vec3(-1, 0, 0));
        assertFalse(TrackGeometry.isStraight(quarter));
        // A quarter turn from (0,0) to (20,20) should give a radius near 20, within one block.
        assertEquals(20, TrackGeometry.minimumRadius(quarter), 1.0);
        BezierConnection wide = curve(new Vec3(0, 64, 0), new Vec3(0, 0, 1), new Vec3(80, 64, 80), new Vec3(-1, 0, 0));
        // Scaling the same shape by four scales its radius by four, which checks the measure is
        // proportional, not absolute.
        assertEquals(4, TrackGeometry.minimumRadius(wide) / TrackGeometry.minimumRadius(quarter), 1.0E-6);
    }

    @Test
    void trackSpeedCalculatorBandsAndRounding() {
        // 100^0.75 * 6.6 is about 208.7, and the result is truncated to 208.
        assertEquals(208, TrackSpeedCalculator.engineeringKmh(100), "below 160: r^0.75 * 6.6");
        assertEquals(296, TrackSpeedCalculator.engineeringKmh(159.9));
        // sqrt(160) * 23.5 is about 297.3, giving 297, just above 296 from the lower band.
        assertEquals(297, TrackSpeedCalculator.engineeringKmh(160), "from 160: sqrt(r) * 23.5");
        assertEquals(470, TrackSpeedCalculator.engineeringKmh(400));
        // Zero, negative, NaN and infinite radii all give 0 km/h, not an error.
        for (double bad : new double[] {0, -5, Double.NaN, Double.POSITIVE_INFINITY})
            assertEquals(0, TrackSpeedCalculator.engineeringKmh(bad));
        assertEquals(129, TrackSpeedCalculator.engineeringMph(100), "208 km/h truncated");
        // 129 mph rounded down to a multiple of five gives 125; negatives clamp to 0 rather than
        // rounding to -10.
        assertEquals(125, TrackSpeedCalculator.suggestedBoardMph(100));
        assertEquals(130, TrackSpeedCalculator.roundDownToFive(130));
        assertEquals(0, TrackSpeedCalculator.roundDownToFive(4));
        assertEquals(0, TrackSpeedCalculator.roundDownToFive(-7));
    }

    /**
     * Stone is set below so the item can be placed on its top face, which puts the board at the
     * given position; the cast expects a speed board block entity there.
     */
    private SpeedBoardBlockEntity placeBoard(Item item, BlockPos at, int speed) {
        game.level.setBlock(at.below(), Blocks.STONE.defaultBlockState(), 3);
        game.place(item, at.below(), Direction.UP);
        SpeedBoardBlockEntity board = (SpeedBoardBlockEntity) game.level.getBlockEntity(at);
        board.setSpeed(speed);
        return board;
    }

    /**
     * Clicks the source board first and the target second, with the linker held; the linker stays
     * in hand afterwards.
     */
    private void link(BlockPos from, BlockPos to) {
        game.hold(NevsSignals.SIGNAL_LINKER.get());
        game.use(from, Direction.UP);
        game.use(to, Direction.UP);
    }

    private String message() {
        return game.player.lastClientMessage().getString();
    }

    private TravellingPoint southbound(double fromA) {
        // A point on the A-to-B edge, fromA blocks from A, so its z is -30 + fromA on this
        // 60-block edge.
        return new TravellingPoint(a, b, graph.getConnection(Couple.create(a, b)), fromA, false);
    }

    private TravellingPoint northbound(double fromB) {
        // A point on the reverse B-to-A edge, so its z is 30 - fromB.
        return new TravellingPoint(b, a, graph.getConnection(Couple.create(b, a)), fromB, false);
    }

    private LimitedTrain train(double speed, TravellingPoint leading, TravellingPoint trailing) {
        // One carriage from its two points; the list is mutable.
        LimitedTrain train = new LimitedTrain(graph, new ArrayList<>(List.of(new Carriage(leading, trailing))));
        // Speed and target speed are set equal to the given value.
        train.speed = train.targetSpeed = speed;
        return train;
    }

    /** The limit a fresh southbound train at this speed gets from one train tick with its front at fromA. */
    private int tickAt(double speed, double fromA) {
        // The trailing point is 5 blocks behind the front on the same edge, so only the front is
        // near the board.
        LimitedTrain train = train(speed, southbound(fromA), southbound(fromA - 5));
        SpeedLimitManager.tickTrain(game.level, train);
        return train.limit;
    }

    private void run(Train train, int ticks) {
        for (int i = 0; i < ticks; i++)
            train.tick(game.level);
    }

    private List<String> renderHud() {
        // The returned strings are those the posted render event drew, in draw order.
        GuiGraphics graphics = new GuiGraphics(427, 240);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, DeltaTracker.ZERO));
        return graphics.strings.stream().map(GuiGraphics.Text::text).toList();
    }

    /**
     * Stores the placement in TrackPlacement's static cache, where the HUD reads it; cleanUp sets
     * it back to null.
     */
    private static void placement(BezierConnection curve, Vec3 end1, Vec3 end2) {
        Placement placement = new Placement();
        placement.curve = curve;
        placement.end1 = end1;
        placement.end2 = end2;
        TrackPlacement.cached = placement;
    }

    private static BezierConnection curve(Vec3 start1, Vec3 axis1, Vec3 start2, Vec3 axis2) {
        // Block positions are truncated from the start vectors by int casts.
        BlockPos p1 = new BlockPos((int) start1.x, (int) start1.y, (int) start1.z);
        BlockPos p2 = new BlockPos((int) start2.x, (int) start2.y, (int) start2.z);
        return new Curve(Couple.create(p1, p2), Couple.create(start1, start2), Couple.create(axis1, axis2));
    }

    /** Create's Train as the train mixin makes it: carries a limit and looks for boards at the start of each tick. */
    private static final class LimitedTrain extends Train implements SpeedLimitedTrain {
        int limit;

        LimitedTrain(TrackGraph graph, List<Carriage> carriages) {
            super(UUID.randomUUID(), graph, carriages);
        }

        @Override
        public int nevs$getSpeedLimitMph() {
            return limit;
        }

        @Override
        public void nevs$setSpeedLimitMph(int mph) {
            // Clamps stored limits to 0..200; the physics path caps at 125 separately, as the 150
            // mph board shows.
            limit = Math.max(0, Math.min(200, mph));
        }

        @Override
        public void tick(Level level) {
            // Boards are checked before the parent moves the train, and only on a server level.
            if (level instanceof ServerLevel serverLevel)
                SpeedLimitManager.tickTrain(serverLevel, this);
            super.tick(level);
        }
    }

    /** BezierConnection with the accessor the mixin would add. */
    private static final class Curve extends BezierConnection implements BezierConnectionAccessor {
        Curve(Couple<BlockPos> positions, Couple<Vec3> starts, Couple<Vec3> axes) {
            super(positions, starts, axes);
        }

        @Override
        public Couple<BlockPos> nevs$getBePositions() {
            return bePositions;
        }

        @Override
        public Couple<Vec3> nevs$getStarts() {
            return starts;
        }

        @Override
        public Couple<Vec3> nevs$getAxes() {
            return axes;
        }

        @Override
        public double nevs$invokeGetHandleLength() {
            try {
                // getHandleLength is looked up by name and called reflectively; a lookup or call
                // failure is wrapped as an IllegalStateException.
                Method handle = BezierConnection.class.getDeclaredMethod("getHandleLength");
                handle.setAccessible(true);
                return (double) handle.invoke(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Create's PlacementInfo with the accessor the mixin would add. */
    private static final class Placement extends TrackPlacement.PlacementInfo implements PlacementInfoAccessor {
        @Override
        public BezierConnection nevs$getCurve() {
            return curve;
        }

        @Override
        public Vec3 nevs$getEnd1() {
            return end1;
        }

        @Override
        public Vec3 nevs$getEnd2() {
            return end2;
        }
    }
}
