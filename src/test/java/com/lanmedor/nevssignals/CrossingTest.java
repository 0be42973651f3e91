/*
 * Runs the level crossing through server ticks, covering the cabinet, barrier arm and wig-wags.
 * Redstone pulses or a linked track signal move the cabinet between IDLE, AMBER, CLOSING and
 * CLOSED, and the shaft speed on its base drives the arm swing. Linked wig-wags copy its phase
 * into their block state. The helpers place the cabinet, which also sets its base below it, link
 * blocks with two linker clicks, set signal states and save and reload the block entity. The last
 * test also posts a client highlight event to check the barrier placement outline.
 */
package com.lanmedor.nevssignals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;
import com.simibubi.create.content.trains.signal.SignalBlockEntity.SignalState;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Job 13: the level crossing (cabinet, barrier arm, wig-wags) run from the player's clicks and server ticks. */
class CrossingTest {
    private final TestGame game = new TestGame();
    /** Where the cabinet stands; its base is below and the player faces it from the north. */
    private final BlockPos cab = new BlockPos(0, 65, 3);
    /**
     * A redstone block put here, beside the cabinet, is the usual power source in these tests.
     */
    private final BlockPos power = cab.west();

    /** Places the cabinet with its item on stone and gives the base a shaft speed. */
    private CrossingCabinetBlockEntity cabinet(float rpm) {
        // The stone goes two below because placing the cabinet item on it fills cab.below() with
        // the base and cab with the cabinet, as the first test asserts.
        game.level.setBlock(cab.below(2), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        game.place(NevsSignals.CROSSING_CABINET_ITEM.get(), cab.below(2), Direction.UP);
        ((KineticBlockEntity) game.level.getBlockEntity(cab.below())).setSpeed(rpm);
        return (CrossingCabinetBlockEntity) game.level.getBlockEntity(cab);
    }

    private void redstone(BlockPos pos, boolean on) {
        game.level.setBlock(pos, (on ? Blocks.REDSTONE_BLOCK : Blocks.AIR).defaultBlockState(), Block.UPDATE_ALL);
    }

    /** One redstone pulse: power for one tick, then off for one tick. */
    private void pulse() {
        // Power is removed after one tick so the next pulse is a fresh rising edge, since a held
        // signal triggers only once.
        redstone(power, true);
        game.tick(1);
        redstone(power, false);
        game.tick(1);
    }

    /** Starts the sequence and runs it to CLOSED (40 amber ticks, room for a lowering swing at 32 rpm). */
    private void close(CrossingCabinetBlockEntity be) {
        pulse();
        // With the pulse's 2 ticks this gives 53, enough for 40 amber ticks plus a 10-tick
        // lowering swing at 32 rpm.
        game.tick(51);
        assertEquals("CLOSED", be.getCrossingStatus());
    }

    private CrossingPhase phase(BlockPos pos) {
        // Wig-wag phase is kept in the block state, so it can be read without the block entity.
        return game.level.getBlockState(pos).getValue(CrossingWigWagBlock.PHASE);
    }

    /** Two clicks with one linker: the source, then the target. */
    private void link(BlockPos from, BlockPos to) {
        game.hold(NevsSignals.SIGNAL_LINKER.get());
        game.use(from, Direction.UP);
        game.use(to, Direction.UP);
    }

    private BlockPos createSignal(BlockPos pos, CrossingCabinetBlockEntity be) {
        // The Create signal is set straight into the level; the assertion proves the two linker
        // clicks reached the cabinet.
        game.level.setBlock(pos, AllBlocks.TRACK_SIGNAL.get().defaultBlockState(), Block.UPDATE_ALL);
        link(pos, cab);
        assertTrue(be.hasClearanceSignal());
        return pos;
    }

    private void signal(BlockPos pos, SignalState state) {
        ((SignalBlockEntity) game.level.getBlockEntity(pos)).setState(state);
        // One tick lets the cabinet read the new signal state.
        game.tick(1);
    }

    private float angle(CrossingCabinetBlockEntity be) {
        // A partial tick of 1 gives the angle at the end of the current tick, with no
        // interpolation toward the previous one.
        return be.getInterpolatedAngle(1f);
    }

    @Test
    void crossingClosesRingsSwingsAndReopens() {
        CrossingCabinetBlockEntity be = cabinet(32f);
        assertTrue(game.level.getBlockState(cab.below()).is(NevsSignals.CROSSING_CABINET_BASE.get()));
        game.place(NevsSignals.CROSSING_BARRIER_ITEM.get(), cab, Direction.NORTH);
        // A barrier placed against the cabinet's north face becomes the arm's pivot.
        assertTrue(game.level.getBlockState(cab.north()).getValue(CrossingBarrierBlock.PIVOT));
        game.level.setBlock(new BlockPos(3, 63, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        game.place(NevsSignals.CROSSING_WIG_WAG_POST_ITEM.get(), new BlockPos(3, 63, 3), Direction.UP);
        BlockPos wig = new BlockPos(3, 64, 3);
        link(cab, wig);

        redstone(power, true);
        game.tick(1);
        assertEquals("AMBER", be.getCrossingStatus());
        assertEquals(CrossingPhase.AMBER, phase(wig));
        redstone(power, false);
        // 1 + 39 ticks is still AMBER, so the amber stage lasts 40 ticks.
        game.tick(39);
        assertEquals("AMBER", be.getCrossingStatus());
        game.tick(1);
        List<?> chimes = game.level.playedSounds.stream()
                .filter(s -> s == SoundEvents.NOTE_BLOCK_BELL.value() || s == SoundEvents.NOTE_BLOCK_IRON_XYLOPHONE.value()).toList();
        assertEquals(5, chimes.size()); // every 8 ticks of the 40
        assertTrue(be.isRunning());
        game.tick(1);
        assertEquals("CLOSED", be.getCrossingStatus());
        // CLOSED switches the wig-wag to RED_A, and it alternates to RED_B 10 ticks later.
        assertEquals(CrossingPhase.RED_A, phase(wig));
        game.tick(10);
        assertEquals(CrossingPhase.RED_B, phase(wig));

        // The second pulse raises the arm at 32 rpm * 0.3 = 9.6 degrees a tick for ceil(90 / 9.6) = 10 ticks.
        redstone(power, true);
        game.tick(1);
        assertEquals("IDLE", be.getCrossingStatus());
        assertEquals(CrossingPhase.IDLE, phase(wig));
        float start = angle(be);
        game.tick(9);
        assertFalse(be.isArmVertical());
        game.tick(1);
        assertTrue(be.isArmVertical());
        assertEquals(start + 96f, angle(be), 1e-3f);
        float up = angle(be);
        game.tick(5);
        // Once vertical, the arm stops: five more ticks leave the angle unchanged.
        assertEquals(up, angle(be), 1e-6f);
    }

    @Test
    void redstoneStartsOnRisingEdgeWithinTenBlocksAndLatches() {
        CrossingCabinetBlockEntity be = cabinet(32f);
        // Redstone 11 blocks below the cabinet is out of reach; 10 below starts the sequence,
        // which is CLOSING 41 ticks later.
        redstone(cab.below(11).east(), true);
        game.tick(3);
        assertEquals("IDLE", be.getCrossingStatus());
        redstone(cab.below(10).east(), true);
        game.tick(41);
        assertEquals("CLOSING", be.getCrossingStatus());
        game.tick(20);
        assertEquals("CLOSED", be.getCrossingStatus()); // power held: one pulse only
        redstone(cab.below(10).east(), false);
        game.tick(1);
        // The held power was switched off first, so the new block at power is a rising edge that
        // reopens the crossing.
        redstone(power, true);
        game.tick(1);
        assertEquals("IDLE", be.getCrossingStatus());
        game.tick(60);
        assertEquals("IDLE", be.getCrossingStatus()); // the reopening pulse is still held
    }

    @Test
    void linkedSignalMustBeSeenOccupiedThenGreen() {
        CrossingCabinetBlockEntity be = cabinet(32f);
        BlockPos sig = createSignal(new BlockPos(5, 64, 0), be);
        signal(sig, SignalState.GREEN);
        close(be);
        // With a green signal linked, a redstone pulse no longer reopens the crossing.
        pulse();
        game.tick(20);
        assertEquals("CLOSED", be.getCrossingStatus()); // green alone and redstone do not reopen a linked crossing
        // YELLOW counts as the signal being seen occupied, so the GREEN that follows reopens the
        // crossing.
        signal(sig, SignalState.YELLOW);
        assertEquals("CLOSED", be.getCrossingStatus());
        signal(sig, SignalState.GREEN);
        assertEquals("IDLE", be.getCrossingStatus());

        close(be); // the next closure needs a fresh occupation
        signal(sig, SignalState.RED);
        signal(sig, SignalState.GREEN);
        assertEquals("IDLE", be.getCrossingStatus());
    }

    @Test
    void staleLinksAreDroppedAndUnpoweredArmKeepsItsPose() {
        // Zero rpm: the arm has no power to move.
        CrossingCabinetBlockEntity be = cabinet(0f);
        BlockPos sig = createSignal(new BlockPos(5, 64, 0), be);
        game.level.setBlock(new BlockPos(3, 63, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        game.place(NevsSignals.CROSSING_WIG_WAG_WALL_ITEM.get(), new BlockPos(3, 63, 3), Direction.UP);
        BlockPos wig = new BlockPos(3, 64, 3);
        link(cab, wig);
        close(be);
        game.level.setBlock(sig, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // One tick after the signal block is removed, the cabinet drops the link.
        game.tick(1);
        assertFalse(be.hasClearanceSignal());
        redstone(power, true);
        game.tick(1);
        assertEquals("IDLE", be.getCrossingStatus()); // unlinked again: redstone reopens
        float start = angle(be);
        game.tick(1);
        assertFalse(be.isArmVertical());
        // At zero rpm the angle stays fixed through the reopening.
        assertEquals(start, angle(be), 1e-6f);
        // Switching power off and on again gives a rising edge, which starts a new cycle with the
        // wig-wag in AMBER.
        redstone(power, false);
        game.tick(1);
        redstone(power, true);
        game.tick(1);
        assertEquals(CrossingPhase.AMBER, phase(wig));

        // Powered, the down arm is raised; closed unpowered it stays up, and a powered reopening leaves it there.
        KineticBlockEntity base = (KineticBlockEntity) game.level.getBlockEntity(cab.below());
        base.setSpeed(32f);
        redstone(power, false);
        game.tick(60);
        pulse();
        game.tick(10);
        assertTrue(be.isArmVertical());
        start = angle(be);
        base.setSpeed(0f);
        close(be);
        base.setSpeed(32f);
        pulse();
        game.tick(10);
        assertTrue(be.isArmVertical());
        assertEquals(start, angle(be), 1e-6f);

        // Breaking the cabinet also removes the base below; on the next tick the wig-wag drops its
        // controller and returns to IDLE.
        game.level.destroyBlock(cab, false);
        assertTrue(game.level.getBlockState(cab.below()).isAir());
        game.tick(1);
        CrossingWigWagBlockEntity wigWag = (CrossingWigWagBlockEntity) game.level.getBlockEntity(wig);
        assertFalse(wigWag.hasCrossingController());
        assertEquals(CrossingPhase.IDLE, phase(wig));
    }

    /** Saves the cabinet and puts a block entity loaded from the save in its place. */
    private CrossingCabinetBlockEntity reload(CrossingCabinetBlockEntity be) {
        // The full-metadata save includes the block entity's type id, so loadStatic can rebuild
        // it; setBlockEntity puts the copy in the level, so later ticks run on it.
        CompoundTag saved = be.saveWithFullMetadata(game.level.registryAccess());
        BlockEntity loaded = BlockEntity.loadStatic(cab, be.getBlockState(), saved, game.level.registryAccess());
        game.level.setBlockEntity(loaded);
        return (CrossingCabinetBlockEntity) loaded;
    }

    @Test
    void crossingStateSurvivesSaveAndLoad() {
        CrossingCabinetBlockEntity be = cabinet(32f);
        close(be);
        pulse(); // reopens and starts raising the arm
        game.tick(3);
        // The signal is linked before the reload, so the link must come through the save.
        BlockPos sig = createSignal(new BlockPos(5, 64, 0), be);
        CrossingCabinetBlockEntity loaded = reload(be);
        assertTrue(loaded.hasClearanceSignal());
        assertEquals("IDLE", loaded.getCrossingStatus());
        game.tick(5); // the swing goes on where it stopped: 10 ticks in all
        assertFalse(loaded.isArmVertical());
        game.tick(1);
        assertTrue(loaded.isArmVertical());
        redstone(power, true);
        game.tick(20);
        CrossingCabinetBlockEntity again = reload(loaded);
        game.tick(21);
        // The 20 powered ticks before the reload plus 21 after add up to the 41 that reach
        // CLOSING.
        assertEquals("CLOSING", again.getCrossingStatus()); // 40 amber ticks across the reload
        redstone(power, false);
        // Seeing the signal RED marks the occupation that the GREEN below needs to reopen the
        // crossing.
        signal(sig, SignalState.RED);
        game.tick(10); // the lowering swing ends, then CLOSED
        assertEquals("CLOSED", again.getCrossingStatus());
        assertFalse(again.isArmVertical());
        signal(sig, SignalState.GREEN);
        assertEquals("IDLE", again.getCrossingStatus());
    }

    @Test
    void barrierExtendsArmMarksPivotTogglesReflectorsAndPreviewsExtension() {
        cabinet(0f);
        game.place(NevsSignals.CROSSING_BARRIER_ITEM.get(), cab, Direction.NORTH);
        BlockPos pivot = cab.north();
        BlockState first = game.level.getBlockState(pivot);
        assertEquals(Direction.NORTH, first.getValue(CrossingBarrierBlock.FACING));
        assertTrue(first.getValue(CrossingBarrierBlock.PIVOT));
        // Turning the player toward west shows that the new piece's facing comes from the arm it
        // extends, not from the player.
        game.player.setYRot(90f); // now facing west
        game.place(NevsSignals.CROSSING_BARRIER_ITEM.get(), pivot, Direction.EAST);
        BlockState end = game.level.getBlockState(pivot.east());
        assertEquals(Direction.NORTH, end.getValue(CrossingBarrierBlock.FACING)); // continues the arm
        assertFalse(end.getValue(CrossingBarrierBlock.PIVOT));
        game.place(NevsSignals.CROSSING_BARRIER_ITEM.get(), pivot.east(), Direction.NORTH);
        // A piece placed against the extension's north side faces EAST.
        assertEquals(Direction.EAST, game.level.getBlockState(pivot.east().north()).getValue(CrossingBarrierBlock.FACING));
        game.place(NevsSignals.CROSSING_BARRIER_ITEM.get(), cab, Direction.UP);
        assertFalse(game.level.getBlockState(cab.above()).getValue(CrossingBarrierBlock.PIVOT)); // above a cabinet is no pivot

        game.hold(AllItems.WRENCH.get());
        // The wrench turns reflectors on, an empty-hand click turns them off, and placing stone
        // against the pivot leaves them unchanged.
        game.use(pivot, Direction.UP);
        assertTrue(game.level.getBlockState(pivot).getValue(CrossingBarrierBlock.REFLECTORS));
        assertEquals("Barrier: reflectors", game.player.lastClientMessage().getString());
        game.hold(null);
        game.use(pivot, Direction.UP);
        assertFalse(game.level.getBlockState(pivot).getValue(CrossingBarrierBlock.REFLECTORS));
        assertEquals("Barrier: plain", game.player.lastClientMessage().getString());
        game.place(Blocks.STONE.asItem(), pivot, Direction.UP);
        assertFalse(game.level.getBlockState(pivot).getValue(CrossingBarrierBlock.REFLECTORS));

        game.joinClient();
        game.hold(NevsSignals.CROSSING_BARRIER_ITEM.get());
        BlockPos tip = pivot.east();
        // With a barrier held, looking at the tip's north face draws no outline, and the pivot's
        // east side is already filled.
        assertEquals(List.of(), outline(tip, Direction.NORTH));
        assertEquals(List.of(), outline(pivot, Direction.EAST)); // the next block is taken
        List<Vector3f> drawn = outline(tip, Direction.EAST);
        // 24 vertices are the 12 edges of one box, drawn as line pairs.
        assertEquals(24, drawn.size());
        // A NORTH bar at x 2..3, y 65.4375..65.5625, z 2.875..3 seen from the camera at (0.5, 65, 0.5).
        assertEquals(new Vector3f(1.5f, 0.4375f, 2.375f), corner(drawn, Math::min));
        assertEquals(new Vector3f(2.5f, 0.5625f, 2.5f), corner(drawn, Math::max));
    }

    /** Posts the highlight event for a look at the face of pos and returns the line vertices drawn. */
    private List<Vector3f> outline(BlockPos pos, Direction face) {
        // Outline vertices come out relative to this camera position, which is why the expected
        // corners are offset from world coordinates.
        Camera camera = new Camera();
        camera.setPosition(new Vec3(0.5, 65, 0.5));
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(camera, hit, new PoseStack(), buffers));
        BufferBuilder lines = buffers.buffers.get(RenderType.lines());
        // A missing lines buffer means nothing was outlined, which is returned as an empty list.
        return lines == null ? List.of() : lines.vertices;
    }

    private static Vector3f corner(List<Vector3f> vs, java.util.function.BinaryOperator<Float> pick) {
        // Starts from the first vertex and folds every vertex in one axis at a time with the
        // picker, so Math::min gives the low corner and Math::max the high corner; the list must
        // not be empty.
        Vector3f c = new Vector3f(vs.getFirst());
        for (Vector3f v : vs) c.set(pick.apply(c.x, v.x), pick.apply(c.y, v.y), pick.apply(c.z, v.z));
        return c;
    }
}
