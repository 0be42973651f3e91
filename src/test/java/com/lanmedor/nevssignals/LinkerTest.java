/*
 * Exercises the signal linker item through the server-side item-use path that a right-click takes.
 * Blocks are placed by using their items on a stone support. Every linker click returns its
 * action-bar message, so each test is a script of clicks and expected message prefixes, checked
 * against the linked block entities' state. The linker stack stays in one field, so its pending
 * selection carries from one click to the next. Helpers that hold other items leave it out of the
 * hand, and click puts it back.
 */
package com.lanmedor.nevssignals;

import static com.lanmedor.nevssignals.NevsSignals.*;
import static net.minecraft.core.Direction.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.railwayteam.railways.Railways;
import com.railwayteam.railways.content.switches.TrackSwitchBlock.SwitchState;
import com.railwayteam.railways.content.switches.TrackSwitchBlockEntity;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.trains.track.TrackBlock;
import com.simibubi.create.content.trains.track.TrackShape;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 7 and 8: the signal linker's flows and messages, feathers. */
class LinkerTest {
    private final TestGame game = new TestGame();
    private ItemStack linker;

    // ---- helpers ----

    private BlockPos put(ServerLevel level, Item item, BlockPos support, Direction face) {
        level.setBlock(support, Blocks.STONE.defaultBlockState(), 3);
        game.hold(item);
        use(level, support, face);
        return support.relative(face);
    }

    private void use(ServerLevel level, BlockPos pos, Direction face) {
        // Runs the server-side item-use path with a hit at the block centre on the given face.
        ServerPlayerGameMode.useItemOn(game.player, level, game.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    private BlockPos onTop(Item item, int x, int z) {
        return put(game.level, item, new BlockPos(x, 64, z), UP);
    }

    private BlockPos wall(Item item, int x, int z) {
        return put(game.level, item, new BlockPos(x, 64, z), NORTH);
    }

    private BlockPos casing(int x, int z) {
        BlockPos pos = new BlockPos(x, 64, z);
        game.level.setBlock(pos, AllBlocks.ANDESITE_CASING.get().defaultBlockState(), 3);
        return pos;
    }

    private TrackSwitchBlockEntity trackSwitch(int x, int z) {
        // onTop returns the cell above the support, so the switch sits at y = 65.
        return be(onTop(Railways.ANDESITE_SWITCH_ITEM.get(), x, z));
    }

    private void takeLinker() {
        // The stack is kept so that later clicks reuse it, together with whatever selection it
        // stores.
        linker = game.hold(SIGNAL_LINKER.get());
    }

    /** Right-clicks pos with the linker (sneaking or not) and returns the action-bar message. */
    private String click(ServerLevel level, BlockPos pos, boolean sneak) {
        game.player.setShiftKeyDown(sneak);
        // The kept linker is put back in the hand first, because wrench and hold calls replace the
        // main hand.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, linker);
        use(level, pos, UP);
        // Sneak is reset so that later placements and uses are not sneaking.
        game.player.setShiftKeyDown(false);
        // Fails at once if the reply went to chat instead of the action bar.
        assertTrue(game.player.lastClientMessageOnActionBar());
        return game.player.lastClientMessage().getString();
    }

    private String click(BlockPos pos) {
        return click(game.level, pos, false);
    }

    /** Clicks pos and checks the message starts with start. */
    private void says(String start, BlockPos pos, boolean sneak) {
        String message = click(game.level, pos, sneak);
        assertTrue(message.startsWith(start), message);
    }

    private void says(String start, BlockPos pos) {
        says(start, pos, false);
    }

    /**
     * Formats coordinates the way the linker's messages print them: (3, 64, -1) becomes "3, 64,
     * -1".
     */
    private static String at(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    @SuppressWarnings("unchecked")
    private <T> T be(BlockPos pos) {
        return (T) game.level.getBlockEntity(pos);
    }

    /** Rewrites the pending selection's dimension, as a damaged stack would carry it. */
    private void storeDimension(String dimension) {
        // Needs a pending selection on the linker. Without custom data, get returns null and this
        // throws.
        CompoundTag tag = linker.get(DataComponents.CUSTOM_DATA).copyTag();
        tag.putString("SelectedDimension", dimension);
        linker.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /** Turns the wrench on pos, as a player does. */
    private void wrench(BlockPos pos) {
        // The wrench stays in hand, so a later game.use on the same signal turns it again.
        game.hold(AllItems.WRENCH.get());
        game.use(pos, NORTH);
    }

    private boolean lit(BlockPos pos) {
        return state(pos).getValue(SignalFeatherLogic.FEATHER_LIT);
    }

    private BlockState state(BlockPos pos) {
        return game.level.getBlockState(pos);
    }

    // ---- job tests ----

    @Test
    void linkerLinksCreateSignalThenNextSignal() {
        BlockPos create = onTop(AllItems.TRACK_SIGNAL.get(), 0, 0);
        BlockPos first = wall(TWO_ASPECT_SIGNAL_WALL_ITEM.get(), 3, 0);
        BlockPos next = wall(FOUR_ASPECT_SIGNAL_WALL_ITEM.get(), 6, 0);
        takeLinker();
        // The first click on a Create signal stores it as the selection. The next click, on a
        // Nev's signal, links to it.
        assertEquals("Create signal selected: " + at(create), click(create));
        assertEquals("Nev's signal linked to Create signal: " + at(create), click(first));
        assertTrue(this.<LinkableSignal>be(first).isLinkedTo(Level.OVERWORLD, create));
        // With nothing pending, a Nev's signal is selected as the previous signal. The next Nev's
        // signal clicked becomes its onward link.
        assertEquals("Nev's signal selected as previous signal: " + at(first), click(first));
        assertEquals("Previous signal linked to next Nev's signal: " + at(next), click(next));
        assertEquals(next, this.<TwoAspectSignalWallBlockEntity>be(first).getNextSignalPosition().orElseThrow());
    }

    @Test
    void featherLightsWhileItsSwitchIsReversedToItsSide() {
        BlockPos signal = wall(THREE_ASPECT_SIGNAL_WALL_ITEM.get(), 0, 0);
        TrackSwitchBlockEntity points = trackSwitch(3, 0);
        // One wrench turn takes the feather from NONE to LEFT. The checks below show that a second
        // turn gives RIGHT and a third gives NONE.
        wrench(signal);
        assertEquals(SignalFeatherDirection.LEFT, state(signal).getValue(SignalFeatherLogic.FEATHER));
        takeLinker();
        click(signal);
        // The casing at x = 4 lies beside the switch at x = 3. The reply names that switch and its
        // state at the moment of linking.
        says("Signal LEFT feather linked via casing to S&R switch at " + at(points.getBlockPos()) + " (currently NORMAL).", casing(4, 0));
        // An empty hand on the switch throws it, unlike the linker in
        // linkerOnTrackSwitchUsesTheLinker.
        game.hold(null);
        game.use(points.getBlockPos(), UP);
        assertEquals(SwitchState.REVERSE_LEFT, points.getState(), "an empty hand throws the switch");
        // Ten ticks give the feather lamp time to follow the switch state.
        game.tick(10);
        assertTrue(lit(signal));
        points.setState(SwitchState.REVERSE_RIGHT);
        game.tick(10);
        assertFalse(lit(signal));
        wrench(signal);
        game.tick(10);
        assertTrue(lit(signal), "RIGHT lights on a right reverse");
        // The wrench is still in hand, so this is the third turn.
        game.use(signal, NORTH);
        assertEquals(SignalFeatherDirection.NONE, state(signal).getValue(SignalFeatherLogic.FEATHER));
        assertFalse(lit(signal));
        assertFalse(this.<FeatherableSignal>be(signal).hasFeatherSwitch(), "NONE drops the switch link");
    }

    // ---- rules ----

    @Test
    void signalLinkBranchesAndErrors() {
        BlockPos create = onTop(AllItems.TRACK_SIGNAL.get(), 0, 0);
        BlockPos first = wall(TWO_ASPECT_SIGNAL_WALL_ITEM.get(), 3, 0);
        BlockPos next = onTop(HOME_SEMAPHORE_ITEM.get(), 6, 0);
        takeLinker();
        // The stone under the Create signal is neither kind of signal.
        says("This is not a Create signal or Nev's signal.", create.below());
        // Selects first as the previous signal, so clicking it again would link it to itself.
        click(first);
        says("A signal cannot link to itself.", first);
        click(first);
        click(next);
        // Sneaking on a Nev's signal clears its onward link.
        says("Onward Nev's signal link removed.", first, true);
        assertFalse(this.<LinkableSignal>be(first).hasNextSignal());
        click(first);
        // The selection outlives its block, so the next link attempt reports the missing signal.
        game.level.setBlock(first, Blocks.AIR.defaultBlockState(), 3);
        says("The selected Nev's signal no longer exists.", next);
        click(first = wall(TWO_ASPECT_SIGNAL_WALL_ITEM.get(), 3, 0));
        // A well-formed but unregistered dimension id gives "could not be found". An id with
        // spaces and capitals cannot parse as a resource location and gives "invalid". The Create
        // branch has its own invalid message.
        storeDimension("nevs:nowhere");
        says("The selected Nev's signal could not be found.", next);
        click(first);
        storeDimension("Not A Dimension");
        says("Stored Nev's signal selection was invalid.", next);
        click(create);
        storeDimension("Not A Dimension");
        says("Stored Create signal selection was invalid.", next);
    }

    @Test
    void sneakOnCreateSignalUnlinksThroughTheRegistry() {
        BlockPos create = onTop(AllItems.TRACK_SIGNAL.get(), 0, 0);
        BlockPos other = onTop(AllItems.TRACK_SIGNAL.get(), 0, 4);
        BlockPos[] signals = {wall(TWO_ASPECT_SIGNAL_WALL_ITEM.get(), 3, 0),
                onTop(SHUNTING_SIGNAL_ITEM.get(), 6, 0), onTop(DISTANT_SEMAPHORE_ITEM.get(), 9, 0)};
        takeLinker();
        // Round 0 links all three signals to create, then sneak-unlinks them, and a second sneak
        // finds nothing. Round 1 links them again for the registry checks below.
        for (int round = 0; round < 2; round++) {
            for (BlockPos signal : signals) {
                click(create);
                click(signal);
            }
            game.tick(10);
            if (round == 0) {
                says("Create signal link removed.", create, true);
                for (BlockPos signal : signals) {
                    assertFalse(this.<LinkableSignal>be(signal).hasLinkedSignal());
                }
                says("Create signal has no Nev's signal link.", create, true);
            }
        }
        // Relinks signals[0] to other. unlinkCreate then counts only the two signals still on
        // create, and a second call finds none.
        click(other);
        click(signals[0]);
        assertEquals(2, SignalLinkRegistry.unlinkCreate(game.server, Level.OVERWORLD, create), "a relinked signal is not counted");
        assertTrue(this.<LinkableSignal>be(signals[0]).isLinkedTo(Level.OVERWORLD, other));
        assertEquals(0, SignalLinkRegistry.unlinkCreate(game.server, Level.OVERWORLD, create));
    }

    @Test
    void bannerCabinetAndWigWagBranches() {
        BlockPos create = onTop(AllItems.TRACK_SIGNAL.get(), 0, 0);
        BlockPos signal = wall(TWO_ASPECT_SIGNAL_WALL_ITEM.get(), 3, 0);
        BlockPos banner = wall(BANNER_REPEATER_WALL_ITEM.get(), 6, 0);
        // The cabinet item places a base on the support and the cabinet one higher, hence
        // .above().
        BlockPos cabinet = onTop(CROSSING_CABINET_ITEM.get(), 9, 0).above();
        BlockPos wigWag = onTop(CROSSING_WIG_WAG_POST_ITEM.get(), 12, 0);
        takeLinker();
        // With nothing selected, a banner repeater refuses.
        says("Select a Nev's signal first", banner);
        click(create);
        says("Banner repeaters link to Nev's signals, not Create", banner);
        click(signal);
        says("Banner repeater linked to Nev's signal: " + at(signal), banner);
        assertTrue(this.<BannerRepeaterBlockEntity>be(banner).hasRepeatedSignal());
        says("Banner repeater link cleared.", banner, true);
        assertFalse(this.<BannerRepeaterBlockEntity>be(banner).hasRepeatedSignal());
        click(signal);
        // The signal stays selected after its block is removed, so the banner link finds nothing.
        game.level.setBlock(signal, Blocks.AIR.defaultBlockState(), 3);
        says("Selected Nev's signal could not be found.", banner);
        click(create);
        // With a Create selection, the cabinet links to it as its clearance signal. Clicking the
        // cabinet again then selects it for a wig-wag.
        says("Crossing cabinet linked to Create clearance signal.", cabinet);
        says("Crossing cabinet selected;", cabinet);
        // Sneak-clicking the wig-wag with the cabinet selected links it. Sneaking again clears
        // that link.
        says("Wig-wag linked to crossing cabinet.", wigWag, true);
        says("Wig-wag crossing link cleared.", wigWag, true);
        says("Crossing cabinet link cleared.", cabinet, true);
        // With no selection left, the wig-wag is not a valid first click.
        says("This is not a Create signal", wigWag);
    }

    @Test
    void speedBoardBranches() {
        BlockPos limit = onTop(SPEED_BOARD_LIMIT_ITEM.get(), 0, 0);
        BlockPos warning = onTop(SPEED_BOARD_WARNING_ITEM.get(), 3, 0);
        BlockPos track = onTop(AllItems.TRACK.get(), 6, 0);
        takeLinker();
        says("Select a red speed limit board first", warning);
        // A freshly placed limit board selects at 25 mph.
        says("Speed limit selected: 25 mph;", limit);
        says("Speed warning linked to limit: " + at(limit), warning);
        assertEquals(limit, this.<SpeedBoardBlockEntity>be(warning).getLinkedLimit());
        says("Speed warning link cleared.", warning, true);
        assertFalse(this.<SpeedBoardBlockEntity>be(warning).hasLinkedLimit());
        // A track with nothing selected is not a valid first click.
        says("This is not a Create signal", track);
        click(limit);
        says("Speed limit 25 mph bound to track at " + at(track), track);
        SpeedBoardBlockEntity board = be(limit);
        // As a north-facing board, its bound target runs south: axis (0, 0, 1) with the POSITIVE
        // direction.
        assertEquals(new Vec3(0, 0, 1), board.getTargetAxis());
        assertEquals(Direction.AxisDirection.POSITIVE, board.getTargetDirection(), "a north-facing board travels south");
        says("Speed limit route/track binding cleared.", limit, true);
        assertFalse(board.hasTrackTarget());
        // Track shape NONE leaves no direction to bind.
        game.level.setBlock(track, state(track).setValue(TrackBlock.SHAPE, TrackShape.NONE), 3);
        click(limit);
        says("No usable track direction was found here.", track);
        // The limit is still selected after the failed binding, so its stored dimension can be
        // rewritten.
        storeDimension("Not A Dimension");
        says("Stored speed-limit selection was invalid.", track);
        click(limit);
        game.level.setBlock(limit, Blocks.AIR.defaultBlockState(), 3);
        says("Selected speed limit could not be found.", track);
    }

    @Test
    void divergingBoardTakesCasingAndBranchTrackInEitherOrder() {
        BlockPos board = onTop(SPEED_BOARD_DIVERGING_ITEM.get(), 0, 0);
        BlockPos track = onTop(AllItems.TRACK.get(), 3, 0);
        // The switch sits at (6, 65, 0) and the casing at (7, 64, 0) beside it.
        String sw = at(trackSwitch(6, 0).getBlockPos());
        BlockPos casing = casing(7, 0);
        takeLinker();
        // First order: board, then casing, then branch track.
        says("Diverging limit selected: 25 mph / LEFT;", board);
        says("LEFT junction mapped via casing at " + at(casing) + " (switch is NORMAL). Now click", casing);
        says("Diverging 25 mph LEFT route complete: branch track " + at(track) + " + junction " + sw, track);
        SpeedBoardBlockEntity limit = be(board);
        assertTrue(limit.hasTrackTarget() && limit.hasJunctionTarget() && limit.getJunctionRoute() == JunctionRoute.LEFT);
        // Wrenching the diverging board flips its side from LEFT to RIGHT and drops both targets.
        wrench(board);
        assertFalse(limit.hasTrackTarget() || limit.hasJunctionTarget(), "flipping the side drops the targets");
        // Second order: board, then branch track, then casing.
        click(board);
        says("Diverging 25 mph RIGHT branch track stored at " + at(track), track);
        says("Diverging 25 mph RIGHT route complete: junction " + sw + " + branch track " + at(track), casing);
        // After completion nothing is selected, so a casing click asks for a feathered signal.
        says("Select a feathered Nev's signal", casing);
    }

    @Test
    void casingBranchesAndErrors() {
        BlockPos diverging = onTop(SPEED_BOARD_DIVERGING_ITEM.get(), 0, 0);
        BlockPos limit = onTop(SPEED_BOARD_LIMIT_ITEM.get(), 3, 0);
        BlockPos shunt = onTop(SHUNTING_SIGNAL_ITEM.get(), 6, 0);
        BlockPos signal = wall(FOUR_ASPECT_SIGNAL_WALL_ITEM.get(), 9, 0);
        BlockPos cabinet = onTop(CROSSING_CABINET_ITEM.get(), 12, 0).above();
        // This casing is 20 blocks from the switch at (20, 65, 0), so no switch is found from it.
        BlockPos lonely = casing(20, 20);
        TrackSwitchBlockEntity points = trackSwitch(20, 0);
        BlockPos casing = casing(21, 0);
        takeLinker();
        click(diverging);
        says("No S&R switch found", lonely);
        // Taking REVERSE_LEFT out of the switch's exits leaves no LEFT route.
        points.exits.remove(SwitchState.REVERSE_LEFT);
        says("The nearby S&R switch has no LEFT exit.", casing);
        click(limit);
        says("Only a diverging red speed board", casing);
        // A shunting signal clicked while the limit is selected is an invalid pair, and the
        // selection is cleared.
        says("Invalid selection cleared. Try again.", shunt);
        click(shunt);
        says("Selected Nev's signal does not support a feather.", casing);
        click(signal);
        says("Wrench the Nev's signal to LEFT or RIGHT", casing);
        // Two wrench turns leave the four-aspect signal at RIGHT. The exits are then swapped so
        // that only LEFT remains.
        wrench(signal);
        game.use(signal, NORTH);
        points.exits.add(SwitchState.REVERSE_LEFT);
        points.exits.remove(SwitchState.REVERSE_RIGHT);
        takeLinker();
        click(signal);
        says("The nearby S&R switch has no RIGHT exit for", casing);
        click(diverging);
        game.level.setBlock(diverging, Blocks.AIR.defaultBlockState(), 3);
        says("Selected speed limit could not be found.", casing);
        // A board or signal selected in the Nether cannot pair with an overworld casing. Both
        // kinds end their refusal with the same sentence.
        ServerLevel nether = game.server.getLevel(Level.NETHER);
        for (Item item : new Item[] {SPEED_BOARD_DIVERGING_ITEM.get(), TWO_ASPECT_SIGNAL_WALL_ITEM.get()}) {
            BlockPos there = put(nether, item, BlockPos.ZERO, NORTH);
            takeLinker();
            click(nether, there, false);
            assertTrue(click(casing).endsWith("and junction casing must be in the same dimension."));
        }
        click(cabinet);
        says("That selection cannot use a junction casing.", casing);
        // A second switch at (22, 65, 2) is also near the casing at (21, 64, 0).
        trackSwitch(22, 2);
        click(limit);
        says("More than one S&R switch is near this casing.", casing);
    }

    @Test
    void linkerOnTrackSwitchUsesTheLinker() {
        TrackSwitchBlockEntity points = trackSwitch(0, 0);
        takeLinker();
        // The linker's own handling runs on the switch block. It refuses the block as a target and
        // leaves the switch state as it was.
        says("This is not a Create signal", points.getBlockPos());
        assertEquals(SwitchState.NORMAL, points.getState(), "the switch did not move");
    }
}
