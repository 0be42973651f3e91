/*
 * Tests the physics train controller desk riding on a Sable sub-level carried by two Simurail
 * bogeys, over a straight Create track graph built in code. Each test starts from
 * buildTrainOnTrack: eleven nodes 32 blocks apart form ten edges, the lead axle goes on the track,
 * and the desk is placed facing south. cleanUp then takes the graph, sub-level and bogeys back out
 * of the shared static registries. Tests move the train by setting its offset, velocity and
 * lead-axle track point, add signals, stations and boards as edge points, and run server or client
 * ticks. They then read the desk's status text, redstone output, brake overrides and HUD strings.
 */
package com.lanmedor.nevssignals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.crystaelix.simurail.content.bogey.PhysicsBogeyAxle;
import com.crystaelix.simurail.content.bogey.PhysicsBogeyBlockEntity;
import com.crystaelix.simurail.content.bogey.PhysicsBogeyGroup;
import com.crystaelix.simurail.Simurail;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerMenu;
import com.simibubi.create.content.trains.entity.TravellingPoint;
import com.simibubi.create.content.trains.graph.TrackGraph;
import com.simibubi.create.content.trains.graph.TrackNode;
import com.simibubi.create.content.trains.graph.TrackNodeLocation;
import com.simibubi.create.content.trains.signal.SignalBlockEntity.SignalState;
import com.simibubi.create.content.trains.signal.SignalBoundary;
import com.simibubi.create.content.trains.signal.SignalEdgeGroup;
import com.simibubi.create.content.trains.signal.TrackEdgePoint;
import com.simibubi.create.content.trains.station.GlobalStation;
import com.simibubi.create.content.trains.station.StationBlockEntity;
import dev.ryanhcode.sable.Sable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 14 and 15: the cab on a physics vehicle (a Sable sub-level with two Simurail bogeys) over Create
 * track running south (+z) along x = 2000.5 from z = 0.5, in 32-block edges. The cab sits at z = 20.5.
 */
class PhysicsTrainTest {
    private static final int X = 2000;
    /**
     * Distances in the status text are measured from the desk at z = 20.5. A signal at 120.5 reads
     * 100 blocks, and one at 60.5 reads 40.
     */
    private static final BlockPos CAB = new BlockPos(X, 65, 20);
    /**
     * status() cuts this prefix off before comparing.
     */
    private static final String TITLE = "Physics Train Controller: ";

    private TestGame game;
    private TrackGraph graph;
    private Sable.SubLevel train;
    private PhysicsBogeyBlockEntity front, back;
    private PhysicsBogeyAxle lead;
    private PhysicsTrainControllerBlockEntity cab;

    @BeforeEach
    void buildTrainOnTrack() {
        game = new TestGame();
        graph = new TrackGraph();
        // Registered in Create's global network map so that the track beneath the vehicle can be
        // found. cleanUp removes it again.
        Create.RAILWAYS.trackNetworks.put(graph.id, graph);
        // Nodes k = 0 to 10 sit at z = 0.5 + 32k, so the track runs from z = 0.5 to 320.5.
        for (int k = 0; k < 10; k++)
            graph.connectNodes(loc(k), loc(k + 1));
        // The sub-level box spans x 1995 to 2006, y 60 to 70 and z 10 to 30, enclosing both bogeys
        // at z = 17 and 23 and the desk at z = 20.
        train = Sable.HELPER.add(game.level, new AABB(X - 5, 60, 10, X + 6, 70, 30));
        front = bogey(new BlockPos(X, 64, 23));
        back = bogey(new BlockPos(X, 64, 17));
        new PhysicsBogeyGroup(front, back);
        // The front bogey's leading axle is marked as the current front and set on the track at z
        // = 23.5, heading south. Station distances in the later tests are measured from this axle.
        lead = front.getAxle(true);
        lead.setCurrentFront(true);
        lead.setTrack(graph, at(23.5));
        // The driver stands behind the desk, facing south, and places it.
        game.player.setPos(X + 0.5, 65, 18.5);
        game.level.setBlock(CAB.below(), Blocks.STONE.defaultBlockState(), 3);
        game.place(NevsSignals.PHYSICS_TRAIN_CONTROLLER_ITEM.get(), CAB.below(), Direction.UP);
        cab = (PhysicsTrainControllerBlockEntity) game.level.getBlockEntity(CAB);
        // Later plain uses of the desk are made with this empty hand.
        game.hold(null);
    }

    @AfterEach
    void cleanUp() {
        // Create.RAILWAYS, Sable.HELPER and LOADED_BOGEYS are static and outlive each test.
        // Without this step, the next test's probes would also find this test's graph, vehicle and
        // bogeys.
        Create.RAILWAYS.trackNetworks.remove(graph.id);
        Sable.HELPER.subLevels.remove(train);
        PhysicsBogeyBlockEntity.LOADED_BOGEYS.removeIf(bogey -> bogey.getLevel() == game.level);
    }

    @Test
    void cabOnAPhysicsTrainReadsTheSignalAheadAndBrakesItsBogeys() {
        assertEquals(Direction.SOUTH, game.level.getBlockState(CAB).getValue(PhysicsTrainControllerBlock.FACING));
        // A 40 mph board beside the track at z = 50, bound to the track there by two linker
        // clicks.
        placeBoard(new BlockPos(X + 2, 64, 50), 40);
        game.joinClient();
        game.hold(AllItems.LINKED_CONTROLLER.get());
        // Using the desk while holding a linked controller moves the controller into the desk.
        game.use(CAB, Direction.UP);
        assertTrue(game.player.getMainHandItem().isEmpty(), "the controller went into the desk");
        // Sneak-use with an empty hand opens the programming screen; closing it stores the frequencies.
        game.player.setShiftKeyDown(true);
        game.use(CAB, Direction.UP);
        game.player.setShiftKeyDown(false);
        // The screen's first drawn item is expected to be the desk's own item.
        GuiGraphics screen = new GuiGraphics(427, 240);
        Minecraft.getInstance().screen.render(screen, 0, 0, 0);
        assertEquals(NevsSignals.PHYSICS_TRAIN_CONTROLLER_ITEM.get(), screen.items.getFirst().getItem());
        ((LinkedControllerMenu) game.player.containerMenu).ghostInventory.set(0, new ItemStack(Blocks.STONE.asItem()));
        Minecraft.getInstance().screen.keyPressed(256, 0, 0);
        // Both the client screen and the server container are closed before the stored controller
        // is read.
        game.player.closeContainer();
        assertEquals("minecraft:stone", cab.getController().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getCompound("Items").getString("0"));

        // A plain use with an empty hand makes the player the desk's user.
        game.use(CAB, Direction.UP);
        assertTrue(cab.isUsedBy(game.player));
        SignalBoundary signal = signal(120.5, SignalState.GREEN);
        // Frequency 0 is held. After one tick the status reads the signal at 120.5 as green, 120.5
        // − 20.5 = 100 blocks out, with full output.
        cab.receiveInput(List.of(0), true);
        game.tick(1);
        assertEquals(TITLE + "green • 100 blocks • output 15 • wireless brake 0/15", cab.getStatusText());
        // The north-side redstone output is 15 for green and 0 for red.
        assertEquals(15, game.level.getSignal(CAB, Direction.NORTH));

        // The train moves 2 blocks on at 2 blocks/s; the signal turns red; Simurail's probe sees an
        // occupied signal 10 blocks ahead and the leading axle has just passed the 40 mph board.
        signal.cachedStates = Couple.create(SignalState.RED, SignalState.INVALID);
        train.offset = new Vec3(0, 0, 2);
        train.velocity = new Vec3(0, 0, 2);
        lead.getProbeData().occupiedSignalDistance = 10;
        // at(50.7) puts the axle 18.2 blocks into the second edge, just past the board at z = 50.
        lead.setTrack(graph, at(50.7));
        front.movementSpeed = 10;
        // Four ticks reach the next refresh. After the 2-block offset the signal is 98 blocks from
        // the desk.
        game.tick(4);
        assertEquals(TITLE + "red • 98 blocks • output 0 • wireless brake 15/15", cab.getStatusText());
        assertEquals(0, game.level.getSignal(CAB, Direction.NORTH));
        assertEquals(15, cab.getBrakePower());
        for (PhysicsBogeyBlockEntity bogey : List.of(front, back)) {
            // Matches signalBrake(2, 10) = 8 in brakeCurvesForSignalsSpeedLimitsAndStations.
            assertEquals(8, bogey.remoteBrakeOverrides.get(CAB), "signal brake at 2 blocks/s, 10 blocks out");
            assertEquals(0, bogey.remoteStrengthOverrides.get(CAB));
            // Each bogey's probe distance equals the desk's 192-block range.
            assertEquals(192, bogey.getOptions().getProbeDistance());
            assertEquals(40, SimurailPhysicsBridge.getSpeedLimitMph(bogey.getAxle(true)));
            assertEquals(40, SimurailPhysicsBridge.getSpeedLimitMph(bogey.getAxle(false)));
        }
        assertEquals(40, cab.getSpeedLimitMph());

        // Thirty client ticks let the animations on the client copy of the desk settle.
        clientTicks(30);
        PhysicsTrainControllerBlockEntity seen = (PhysicsTrainControllerBlockEntity) Minecraft.getInstance().level.getBlockEntity(CAB);
        assertEquals(1.0, seen.getLeverAnimation(1), 0.01, "full brake");
        // The needle falls with distance: 1 − 98/192 ≈ 0.49.
        assertEquals(1 - 98 / 192.0, seen.getNeedleAnimation(1), 0.01);
        assertEquals(1.0, seen.getDriveAnimation(1), 0.01, "forward held");
        assertEquals(List.of("4", "MPH"), hud());

        // Breaking the desk hands the bogeys back.
        game.level.destroyBlock(CAB, false);
        // Breaking the desk returns the overrides to neutral values: brake 0, strength −1 and
        // speed limit 0.
        assertEquals(0, front.remoteBrakeOverrides.get(CAB));
        assertEquals(-1, back.remoteStrengthOverrides.get(CAB));
        assertEquals(0, SimurailPhysicsBridge.getSpeedLimitMph(lead));
    }

    @Test
    void cabTakesTheLimitOfABoardCrossedBetweenItsRefreshes() {
        // Board at z = 60. In one tick the axle jumps from 23.5 to 60.7, so the crossing happens
        // between two refreshes.
        placeBoard(new BlockPos(X + 2, 64, 60), 20);
        game.use(CAB, Direction.UP);
        game.tick(1);
        // The first tick refreshed the cab; the next refresh is four ticks on.
        front.movementSpeed = 12;
        lead.setTrack(graph, at(60.7));
        game.tick(1);
        // The limit still comes through on this non-refresh tick.
        assertEquals(20, cab.getSpeedLimitMph());
    }

    @Test
    void stationKeyStopsTheTrainAtTheStationAheadAndPowerReleasesIt() {
        // The station at z = 40.5 is 17 blocks ahead of the lead axle at 23.5.
        StationBlockEntity central = station("Central", 40.5, new BlockPos(X + 3, 64, 40));
        game.joinClient();
        game.use(CAB, Direction.UP);
        game.tick(4);
        clientTicks(12);
        // After a refresh and some client ticks, the HUD names the station and the key that stops
        // there.
        assertEquals(List.of("0", "MPH", "Press G to stop at Central"), hud());

        pressStationKey();
        assertEquals("Stopping at Central", message());
        assertTrue(game.player.lastClientMessageOnActionBar());
        // The lead axle's speed is capped at targetSpeed of the 17-block gap, whatever speed is
        // asked for, here 50.
        assertEquals(StationApproachMath.targetSpeed(17), PhysicsStationAssist.capTargetSpeed(lead, 50), 1.0E-9);

        // Rolling at 4 blocks/s, 4 blocks short (target speed 2.74): the service brake comes on.
        train.velocity = new Vec3(0, 0, 4);
        lead.setTrack(graph, at(36.5));
        game.tick(1);
        // Service brake of 7 out of 15 while running above the approach curve.
        assertEquals(7, front.remoteBrakeOverrides.get(CAB));
        clientTicks(12);
        assertEquals("|".repeat(30), hud().getLast());

        train.velocity = Vec3.ZERO;
        // At the station's z = 40.5 and at rest, arrival holds full brake and caps speed at 0.
        lead.setTrack(graph, at(40.5));
        game.tick(1);
        assertEquals("Arrived at Central", message());
        assertEquals(15, back.remoteBrakeOverrides.get(CAB));
        assertEquals(0.0, PhysicsStationAssist.capTargetSpeed(lead, 50));
        // While the train is held, the station reports it present.
        assertTrue(PhysicsStationAssist.present(central), "the station reports the held train");

        game.tick(5);
        pressStationKey();
        // A second press frees the station but keeps the brakes on until the controls go to
        // neutral and then to power.
        assertEquals("Brakes held: return to neutral, then apply power to depart", message());
        assertFalse(PhysicsStationAssist.present(central));
        game.tick(1);
        // Frequency 0 is power. Once it is applied, brake and strength return to neutral and the
        // cap lifts to the asked 50.
        cab.receiveInput(List.of(0), true);
        game.tick(1);
        assertEquals("Departing", message());
        assertEquals(0, front.remoteBrakeOverrides.get(CAB));
        assertEquals(-1, front.remoteStrengthOverrides.get(CAB));
        assertEquals(50.0, PhysicsStationAssist.capTargetSpeed(lead, 50));
    }

    @Test
    void probeShowsTheFirstSignalAheadWithinRangeAsColourDistanceAndBrake() {
        // Starting state, with nothing on the graph.
        assertEquals("clear - no signal within 192 blocks • output 15 • wireless brake 0/15", status());
        // 220.5 − 20.5 = 200 blocks, which is beyond the 192-block range.
        signal(220.5, SignalState.RED);
        assertEquals("clear - no signal within 192 blocks • output 15 • wireless brake 0/15", status(), "200 blocks away");
        SignalBoundary signal = signal(60.5, SignalState.YELLOW);
        // At 40 blocks, yellow gives output 8 and brake 8.
        assertEquals("yellow • 40 blocks • output 8 • wireless brake 8/15", status());
        // cachedStates holds one state per side. The first side is the one a south-bound train
        // approaches.
        signal.cachedStates = Couple.create(SignalState.INVALID, SignalState.GREEN);
        assertEquals("red • 40 blocks • output 0 • wireless brake 15/15", status(), "invalid counts as red");
        signal.cachedStates = Couple.create(SignalState.GREEN, SignalState.RED);
        assertEquals("green • 40 blocks • output 15 • wireless brake 0/15", status(), "the side approached counts");

        SignalEdgeGroup section = new SignalEdgeGroup(UUID.randomUUID());
        // A section ahead reserved by another boundary reads red. The same section reserved by
        // this signal reads green.
        section.reserved = new SignalBoundary();
        Create.RAILWAYS.signalEdgeGroups.put(section.id, section);
        signal.groups = Couple.create(section.id, null);
        assertEquals("red • 40 blocks • output 0 • wireless brake 15/15", status(), "section ahead occupied");
        section.reserved = signal;
        assertEquals("green • 40 blocks • output 15 • wireless brake 0/15", status(), "reserved by this signal");
        // Setting the signal's block entity entry to true powers it, which reads red.
        signal.blockEntities.getFirst().put(new BlockPos(X + 2, 64, 60), true);
        assertEquals("red • 40 blocks • output 0 • wireless brake 15/15", status(), "powered signal");
        // Rolling north, the signal 10 blocks behind the desk is the one ahead, seen from its other side.
        signal(10.5, SignalState.RED);
        // A velocity of −3 on z turns the probe north, so the signal 20.5 − 10.5 = 10 blocks out
        // is now ahead.
        train.velocity = new Vec3(0, 0, -3);
        assertEquals("green • 10 blocks • output 15 • wireless brake 0/15", status());

        // Without the graph, the status drops to the no-track message and output 0.
        Create.RAILWAYS.trackNetworks.remove(graph.id);
        assertEquals("no Create track beneath the vehicle", status());
        assertEquals(0, game.level.getSignal(CAB, Direction.NORTH));
        // Without the sub-level, only the linked controls remain.
        Sable.HELPER.subLevels.remove(train);
        assertEquals("linked controls only (hold to transmit)", status());
    }

    @Test
    void brakeCurvesForSignalsSpeedLimitsAndStations() {
        // In signalBrake(speed, distance), a negative or NaN distance counts as nothing ahead and
        // gives 0, while a NaN speed gives full brake.
        assertEquals(0, PhysicsTrainSafety.signalBrake(2, -1), "nothing ahead");
        assertEquals(0, PhysicsTrainSafety.signalBrake(2, Double.NaN));
        assertEquals(15, PhysicsTrainSafety.signalBrake(Double.NaN, 50));
        // At rest the brake is 15 within 4 blocks, 8 below 12 blocks and 0 from 12 blocks on. More
        // speed raises it: 2 blocks/s at 50 blocks gives 3, and 20 blocks/s gives 15.
        assertEquals(15, PhysicsTrainSafety.signalBrake(0, 4), "within 4 blocks");
        assertEquals(8, PhysicsTrainSafety.signalBrake(0, 11.9), "half brake under 12 blocks");
        assertEquals(0, PhysicsTrainSafety.signalBrake(0, 12));
        assertEquals(8, PhysicsTrainSafety.signalBrake(2, 10));
        assertEquals(3, PhysicsTrainSafety.signalBrake(2, 50));
        assertEquals(15, PhysicsTrainSafety.signalBrake(20, 50));

        // speedBrake tolerates 0.1 over the limit and takes the speed's magnitude when reversing,
        // so −11 against 10 gives 3. A negative limit counts as 0, and NaN or infinite input gives
        // full brake.
        assertEquals(0, PhysicsTrainSafety.speedBrake(10.1, 10), "0.1 over is tolerated");
        assertEquals(1, PhysicsTrainSafety.speedBrake(10.2, 10));
        assertEquals(3, PhysicsTrainSafety.speedBrake(-11, 10), "reversing");
        assertEquals(15, PhysicsTrainSafety.speedBrake(5, -1), "negative limit counts as 0");
        assertEquals(15, PhysicsTrainSafety.speedBrake(Double.NaN, 10));
        assertEquals(15, PhysicsTrainSafety.speedBrake(1, Double.POSITIVE_INFINITY));

        // These sample points pin the station approach curve. It rises to sqrt(19.5) at 10 blocks,
        // is capped at 6.7056 by 100 blocks, and is 0 at 0.25 blocks or for NaN.
        assertEquals(Math.sqrt(19.5), StationApproachMath.targetSpeed(10), 1.0E-9);
        assertEquals(0.4, StationApproachMath.targetSpeed(0.5), 1.0E-9);
        assertEquals(6.7056, StationApproachMath.targetSpeed(100), 1.0E-9);
        assertEquals(0.0, StationApproachMath.targetSpeed(0.25));
        assertEquals(0.0, StationApproachMath.targetSpeed(Double.NaN));
        // brakePower gives 0 when the first value is under the second and 15 when it is far over.
        // It also gives 15 when both are 0, and 5 for −3 against 2.
        assertEquals(5, StationApproachMath.brakePower(-3, 2));
        assertEquals(0, StationApproachMath.brakePower(1, 2));
        assertEquals(15, StationApproachMath.brakePower(10, 1));
        assertEquals(15, StationApproachMath.brakePower(0, 0));
        // These four cases bracket arrived from both sides. 0.6 with −0.11 counts as arrived, but
        // a first value of 0.7 or −0.1, or a second value of 0.12, does not.
        assertTrue(StationApproachMath.arrived(0.6, -0.11));
        assertFalse(StationApproachMath.arrived(0.7, 0));
        assertFalse(StationApproachMath.arrived(0.5, 0.12));
        assertFalse(StationApproachMath.arrived(-0.1, 0));
    }

    @Test
    void heldKeysLastThirtyTicksAndDropWithTheDriver() {
        game.use(CAB, Direction.UP);
        // Only key indices 0 to 5 are kept, so 6 and −1 are dropped. The release of 0 clears that
        // key at once.
        cab.receiveInput(List.of(0, 5, 6, -1), true);
        cab.receiveInput(List.of(0), false);
        assertFalse(cab.inputPressed(0));
        assertTrue(cab.inputPressed(5));
        assertFalse(cab.inputPressed(6), "only keys 0 to 5 fit");
        // A held key lapses 30 ticks after it was last received: it is still held at 29 and gone
        // at 30.
        game.tick(29);
        assertTrue(cab.inputPressed(5));
        game.tick(1);
        assertFalse(cab.inputPressed(5), "not resent for 30 ticks");

        cab.receiveInput(List.of(1), true);
        // The player is moved 20 blocks from the desk, which ends the use on the next tick and
        // clears the keys then.
        game.player.setPos(X + 0.5, 65, 40.5);
        game.tick(1);
        assertFalse(cab.hasUser());
        assertFalse(cab.inputPressed(1), "cleared at once without a driver");
    }

    @Test
    void speedLimitStaysIn1To125AndDriveStateIsNotSavedToDisk() {
        // The setter clamps into the range 1 to 125.
        cab.setSpeedLimitMph(0);
        assertEquals(1, cab.getSpeedLimitMph());
        cab.setSpeedLimitMph(500);
        assertEquals(125, cab.getSpeedLimitMph());
        game.use(CAB, Direction.UP);
        cab.receiveInput(List.of(2), true);
        cab.setUpcomingStationPrompt("Central");

        // A disk save leaves out the held keys and the station prompt. The update tag sent to
        // clients carries both.
        CompoundTag saved = cab.saveWithoutMetadata(game.level.registryAccess());
        PhysicsTrainControllerBlockEntity loaded = load(saved);
        assertFalse(loaded.inputPressed(2));
        assertFalse(loaded.hasUpcomingStationPrompt());
        loaded.handleUpdateTag(cab.getUpdateTag(game.level.registryAccess()), game.level.registryAccess());
        assertTrue(loaded.inputPressed(2), "clients get the held keys");
        assertEquals("Central", loaded.getUpcomingStationPrompt());

        // Loading also clamps, and a missing key loads as 125.
        saved.putInt("PhysicsSpeedLimit", 300);
        assertEquals(125, load(saved).getSpeedLimitMph());
        saved.putInt("PhysicsSpeedLimit", 40);
        assertEquals(40, load(saved).getSpeedLimitMph());
        saved.remove("PhysicsSpeedLimit");
        assertEquals(125, load(saved).getSpeedLimitMph());
    }

    @Test
    void stationAssistanceRefusesWithoutAFreeStationAheadOrWhenAnotherCabStopsTheTrain() {
        // A station behind the desk, at z = 10.5, does not count as ahead.
        station("Behind", 10.5, new BlockPos(X + 3, 64, 10));
        assertEquals("No station ahead", toggle(cab));
        StationBlockEntity far = station("Far", 60.5, new BlockPos(X + 3, 64, 60));
        // An assembling station reads as occupied.
        far.getStation().assembling = true;
        assertEquals("The station ahead is occupied", toggle(cab));
        far.getStation().assembling = false;

        // A second desk two blocks south, at z = 22, lies inside the same sub-level box.
        BlockPos other = CAB.south().south();
        game.level.setBlock(other, NevsSignals.PHYSICS_TRAIN_CONTROLLER.get().defaultBlockState(), 3);
        PhysicsTrainControllerBlockEntity second = (PhysicsTrainControllerBlockEntity) game.level.getBlockEntity(other);
        assertEquals("Stopping at Far", toggle(second));
        // Once the second desk has claimed Far, the first desk sees it as occupied. When the
        // nearer, free station Near is added, the first desk reports that the train is already
        // being stopped.
        assertEquals("The station ahead is occupied", toggle(cab), "claimed by the other cab");
        station("Near", 40.5, new BlockPos(X + 3, 64, 40));
        assertEquals("Another cab is already stopping this train", toggle(cab));

        // The finally block restores the flag so that later tests still have the station API.
        setApiReady(false);
        try {
            assertEquals("Station stops need Simurail and Sable", toggle(cab));
        } finally {
            setApiReady(true);
        }
    }

    @Test
    void approachStopsShortWhenTheStationIsTakenAndCancelsWhenTheCarsChange() {
        GlobalStation central = station("Central", 40.5, new BlockPos(X + 3, 64, 40)).getStation();
        game.use(CAB, Direction.UP);
        assertEquals("Stopping at Central", toggle(cab));
        // Right after the toggle, the train at rest has no brake override.
        assertEquals(0, front.remoteBrakeOverrides.get(CAB));
        // The station turning occupied mid-approach stops the train short with full brake, and the
        // approach progress reads −1.
        central.assembling = true;
        game.tick(20);
        assertEquals("Stopped short of the station: brakes held", message());
        assertEquals(15, front.remoteBrakeOverrides.get(CAB));
        assertEquals(-1.0F, cab.getStationApproachProgress());

        // Removing the back bogey changes the train's cars, which cancels the stop and releases
        // the brake.
        game.level.setBlock(back.getBlockPos(), Blocks.AIR.defaultBlockState(), 3);
        game.tick(1);
        assertEquals("Station stop cancelled: the train's cars changed", message());
        assertEquals(0, front.remoteBrakeOverrides.get(CAB));
    }

    @Test
    void stationSpeedCapLapsesWhenItsCabStopsRefreshingIt() throws ReflectiveOperationException {
        station("Central", 40.5, new BlockPos(X + 3, 64, 40));
        game.use(CAB, Direction.UP);
        toggle(cab);
        // The cap for the lead axle, 17 blocks from the station.
        double cap = StationApproachMath.targetSpeed(17);
        // The sign of the asked speed is kept, and speeds under the cap pass through. An object
        // that is not a known axle is left uncapped.
        assertEquals(-cap, PhysicsStationAssist.capTargetSpeed(back.getAxle(false), -50), 1.0E-9);
        assertEquals(3.0, PhysicsStationAssist.capTargetSpeed(back.getAxle(false), 3));
        assertEquals(50.0, PhysicsStationAssist.capTargetSpeed(new Object(), 50), "unknown axle");
        // Three ticks pass without the cab ticking (its chunk no longer runs).
        Field time = Level.class.getDeclaredField("gameTime");
        time.setAccessible(true);
        time.setLong(game.level, game.level.getGameTime() + 2);
        assertEquals(cap, PhysicsStationAssist.capTargetSpeed(lead, 50), 1.0E-9, "2 ticks old");
        time.setLong(game.level, game.level.getGameTime() + 1);
        assertEquals(50.0, PhysicsStationAssist.capTargetSpeed(lead, 50));
    }

    private PhysicsBogeyBlockEntity bogey(BlockPos pos) {
        game.level.setBlock(pos, Simurail.PHYSICS_BOGEY.get().defaultBlockState(), 3);
        return (PhysicsBogeyBlockEntity) game.level.getBlockEntity(pos);
    }

    private static TrackNodeLocation loc(int k) {
        // Node k sits at z = 0.5 + 32k on x = 2000.5, so k = 3 is at z = 96.5.
        return new TrackNodeLocation(X + 0.5, 64, 0.5 + 32 * k);
    }

    /** A point heading south at z. */
    private TravellingPoint at(double z) {
        // Finds the edge and the distance into it. For z = 50.7, k = 1 and the point is 18.2
        // blocks past node 1. z must lie between 0.5 and just under 320.5 so that both nodes
        // exist.
        int k = (int) ((z - 0.5) / 32);
        TrackNode a = graph.locateNode(loc(k)), b = graph.locateNode(loc(k + 1));
        return new TravellingPoint(a, b, graph.getConnection(Couple.create(a, b)), z - 0.5 - 32 * k, false);
    }

    private <T extends TrackEdgePoint> T put(T point, double z) {
        // Uses the same edge lookup as at(), sets the point on that edge, then returns what the
        // graph's addPoint gives back.
        int k = (int) ((z - 0.5) / 32);
        point.setLocation(Couple.create(loc(k), loc(k + 1)), z - 0.5 - 32 * k);
        return graph.addPoint(point);
    }

    /** A signal at z facing trains heading south. */
    private SignalBoundary signal(double z, SignalState state) {
        SignalBoundary signal = put(new SignalBoundary(), z);
        // The signal's block entity entry, at x = 2002 and the truncated z, starts unpowered.
        signal.blockEntities.getFirst().put(new BlockPos(X + 2, 64, (int) z), false);
        // Only the first side, the one south-bound trains meet, gets the given state. The other
        // side is INVALID.
        signal.cachedStates = Couple.create(state, SignalState.INVALID);
        return signal;
    }

    private StationBlockEntity station(String name, double z, BlockPos block) {
        GlobalStation station = put(new GlobalStation(), z);
        station.name = name;
        // The station block is tied to the graph's GlobalStation, which carries the name the desk
        // reports.
        game.level.setBlock(block, AllBlocks.TRACK_STATION.get().defaultBlockState(), 3);
        StationBlockEntity be = (StationBlockEntity) game.level.getBlockEntity(block);
        be.setStation(station);
        return be;
    }

    /**
     * Places a limit board at the given position and sets its speed. It then lays a track block
     * beside it at x = 2000 and binds the board to that track with two linker clicks.
     */
    private void placeBoard(BlockPos at, int speed) {
        game.level.setBlock(at.below(), Blocks.STONE.defaultBlockState(), 3);
        game.place(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), at.below(), Direction.UP);
        ((SpeedBoardBlockEntity) game.level.getBlockEntity(at)).setSpeed(speed);
        BlockPos track = new BlockPos(X, 64, at.getZ());
        game.level.setBlock(track, AllBlocks.TRACK.get().defaultBlockState(), 3);
        game.hold(NevsSignals.SIGNAL_LINKER.get());
        game.use(at, Direction.UP);
        game.use(track, Direction.UP);
        game.hold(null);
    }

    private String status() {
        // Four ticks cover the desk's refresh interval, so the text is current.
        game.tick(4);
        return cab.getStatusText().substring(TITLE.length());
    }

    /** What the station packet's handler runs, at least 5 ticks after the last press. */
    private String toggle(PhysicsTrainControllerBlockEntity which) {
        game.tick(5);
        which.stationAssist.toggle(game.player);
        return message();
    }

    private void pressStationKey() {
        KeyMapping key = KeyMapping.ALL.get("key.nevs_signals.station");
        // The key is held down for one client tick and released on the next, so it registers as a
        // single press.
        key.setDown(true);
        Minecraft.getInstance().tick();
        key.setDown(false);
        Minecraft.getInstance().tick();
    }

    private void clientTicks(int ticks) {
        for (int i = 0; i < ticks; i++)
            Minecraft.getInstance().tick();
    }

    private List<String> hud() {
        GuiGraphics graphics = new GuiGraphics(427, 240);
        // Posts the after-GUI render event and returns every string the HUD drew, in order.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, DeltaTracker.ZERO));
        return graphics.strings.stream().map(GuiGraphics.Text::text).toList();
    }

    private String message() {
        return game.player.lastClientMessage().getString();
    }

    private PhysicsTrainControllerBlockEntity load(CompoundTag tag) {
        // A new block entity loaded from the tag outside the level, to show what a save alone
        // restores.
        PhysicsTrainControllerBlockEntity loaded = new PhysicsTrainControllerBlockEntity(CAB, cab.getBlockState());
        loaded.loadWithComponents(tag, game.level.registryAccess());
        return loaded;
    }

    /** Stands in for a game without Simurail and Sable: the station API's one lookup failed. */
    private static void setApiReady(boolean ready) {
        try {
            // The nested Api class holds a static ready flag. Setting it to false gives the
            // "Station stops need Simurail and Sable" refusal.
            Field field = Class.forName(PhysicsStationAssist.class.getName() + "$Api").getDeclaredField("ready");
            field.setAccessible(true);
            field.setBoolean(null, ready);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
