/*
 * Tests the signal ID plate, speed boards and car stop markers from the first click to the drawn
 * text. Each test places blocks on stone in the test level, clicks them on the client to open an
 * edit screen, types into it, and saves with Enter or a button. It then checks the block entity's
 * value, the action-bar message and the strings the block entity renderer hands to the font. Tests
 * that open screens or draw text call joinClient first. The chat commands nevsid, nevsspeed and
 * nevscarstop are checked for accepted input and player distance through the server's command
 * dispatcher.
 */
package com.lanmedor.nevssignals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.simibubi.create.AllItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import com.mojang.blaze3d.vertex.PoseStack;

import org.junit.jupiter.api.Test;

/** Jobs 9, 10 and 11: signal ID plates, speed boards and car stop markers, from the click to the drawn text. */
class BoardsTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own TestGame and
     * level.
     */
    private final TestGame game = new TestGame();
    /**
     * Screen, font and client player come from this client singleton rather than from game.
     */
    private final Minecraft mc = Minecraft.getInstance();

    /** Places the block item on stone at pos (the player stands at the origin, facing south). */
    private BlockPos put(Item item, BlockPos pos) {
        // The stone gives the item a solid top face to be placed against, so placing on
        // pos.below() facing UP puts the block at pos itself.
        game.level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        game.place(item, pos.below(), Direction.UP);
        return pos;
    }

    /** Right-clicks the block's top face on the client with the given item, as the player does. */
    private Screen click(BlockPos pos, Item item) {
        game.hold(item);
        // The hit is the centre of the top face, so the block's use handling runs as for a real
        // right-click; the returned screen is null when the click opened nothing.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return mc.screen;
    }

    private static EditBox box(Screen screen) {
        // Relies on the text box being the screen's first child; the tests take the save and
        // cancel buttons at indexes 1 and 2.
        return (EditBox) screen.children().getFirst();
    }

    private static void type(Screen screen, String text) {
        // 259 is the GLFW backspace key code; the box is emptied first so the new text replaces
        // the old instead of appending.
        while (!box(screen).getValue().isEmpty()) {
            screen.keyPressed(259, 0, 0);
        }
        // Each character goes through charTyped, so the box's own filters and length cap apply, as
        // editorsRefuseInvalidInput checks ("2a5x0" becomes "250").
        text.chars().forEach(c -> screen.charTyped((char) c, 0));
    }

    /** What the client's renderer draws for the mirrored block entity at pos. */
    @SuppressWarnings("unchecked")
    private List<String> drawn(BlockPos pos) {
        BlockEntity be = mc.level.getBlockEntity(pos);
        // Clears earlier recorded draws so the result holds only this render; the cast is
        // unchecked because the renderer factory is typed per block entity type.
        mc.font.drawn.clear();
        ((BlockEntityRenderer<BlockEntity>) BlockEntityRenderers.create(be.getType()))
                .render(be, 0.0F, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0, 0);
        return mc.font.drawn.stream().map(Font.Drawn::text).toList();
    }

    private String actionBar() {
        // Action-bar text is read from the last message the player was sent.
        return game.player.lastClientMessage().getString();
    }

    private int run(String command) {
        // Runs as the player, so distance and held-item checks apply; the tests read 0 as refused
        // and 1 as applied.
        return game.server.getCommands().performPrefixedCommand(game.player.createCommandSourceStack(), command);
    }

    @Test
    void labelEditsPlateTextAndRendererDrawsIt() {
        game.joinClient();
        BlockPos pos = put(NevsSignals.SIGNAL_ID_PLATE_WALL_ITEM.get(), new BlockPos(0, 64, 3));
        Screen screen = click(pos, NevsSignals.SIGNAL_ID_LABEL.get());
        assertInstanceOf(SignalIdEditScreen.class, screen);
        // A fresh plate opens with an empty box; 257 below is the GLFW Enter key code, which saves
        // and closes the screen.
        assertEquals("", box(screen).getValue());
        type(screen, "S 12/b");
        screen.keyPressed(257, 0, 0);
        assertNull(mc.screen);
        assertEquals("S 12/b", ((SignalIdPlateBlockEntity) game.level.getBlockEntity(pos)).getText());
        assertEquals("Signal ID set to S 12/b", actionBar());
        assertEquals(List.of("S 12/b"), drawn(pos));
        // Opening the editor again shows the saved text, so the screen is filled from the block
        // entity.
        assertEquals("S 12/b", box(click(pos, NevsSignals.SIGNAL_ID_LABEL.get())).getValue());

        mc.setScreen(null);
        // With an empty hand the plate only reports its text in the action bar and opens no
        // editor.
        click(pos, null);
        assertEquals("Signal ID: S 12/b | Use the Signal ID Label Tool to edit it.", actionBar());
        mc.player.setShiftKeyDown(true);
        // Sneaking with an empty hand clears the text instead, and the renderer then draws nothing
        // at all, not an empty string.
        click(pos, null);
        assertEquals("Signal ID cleared.", actionBar());
        assertEquals(List.of(), drawn(pos));
        mc.player.setShiftKeyDown(false);
        click(pos, null);
        assertEquals("Signal ID: <blank> | Use the Signal ID Label Tool to edit it.", actionBar());
    }

    @Test
    void emptyHandEditsSpeedBoardAndWarningBoardShowsLinkedLimit() {
        game.joinClient();
        BlockPos limit = put(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), new BlockPos(0, 64, 3));
        Screen screen = click(limit, null);
        // A new speed board starts at 25; button 1 saves the typed value.
        assertEquals("25", box(screen).getValue());
        type(screen, "60");
        ((Button) screen.children().get(1)).onPress();
        assertNull(mc.screen);
        assertEquals(60, ((SpeedBoardBlockEntity) game.level.getBlockEntity(limit)).getOwnSpeed());
        assertEquals("Speed board set to 60 mph", actionBar());
        assertEquals(List.of("60"), drawn(limit));

        BlockPos warning = put(NevsSignals.SPEED_BOARD_WARNING_ITEM.get(), new BlockPos(2, 64, 3));
        // An unlinked warning board shows its own speed; after the linker is used on the limit
        // board and then on the warning board, it shows the limit's 60.
        assertEquals(List.of("25"), drawn(warning));
        click(limit, NevsSignals.SIGNAL_LINKER.get());
        game.use(warning, Direction.UP);
        assertEquals(List.of("60"), drawn(warning));
        screen = click(warning, null);
        assertEquals("60", box(screen).getValue());
        // A linked warning board's editor shows the linked value read-only, and Enter just closes
        // it.
        assertFalse(box(screen).isEditable());
        screen.keyPressed(257, 0, 0);
        assertNull(mc.screen);
    }

    @Test
    void wrenchFlipsDivergingBoardsAndSideMarkers() {
        BlockPos pos = put(NevsSignals.SPEED_BOARD_DIVERGING_ITEM.get(), new BlockPos(0, 64, 3));
        SpeedBoardBlockEntity board = (SpeedBoardBlockEntity) game.level.getBlockEntity(pos);
        board.setJunctionTarget(game.level.dimension(), new BlockPos(5, 64, 5), JunctionRoute.LEFT);
        game.hold(AllItems.WRENCH.get());
        game.use(pos, Direction.UP);
        // On a diverging board the wrench clears the junction target and leaves LEFT false,
        // keeping the same block entity object, so the flip changes state in place.
        assertFalse(game.level.getBlockState(pos).getValue(SpeedBoardBlock.LEFT));
        assertFalse(board.hasJunctionTarget());
        assertSame(board, game.level.getBlockEntity(pos));

        BlockPos plain = put(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), new BlockPos(2, 64, 3));
        game.hold(AllItems.WRENCH.get());
        game.use(plain, Direction.UP);
        // A plain limit board starts with LEFT false, so one wrench use sets it true.
        assertTrue(game.level.getBlockState(plain).getValue(SpeedBoardBlock.LEFT));

        BlockPos side = put(NevsSignals.CAR_STOP_MARKER_SIDE_ITEM.get(), new BlockPos(-2, 64, 3));
        boolean left = game.level.getBlockState(side).getValue(CarStopMarkerSideBlock.LEFT);
        game.hold(AllItems.WRENCH.get());
        game.use(side, Direction.UP);
        // The side marker's starting side is read first, so the check holds whichever way
        // placement set it.
        assertEquals(!left, game.level.getBlockState(side).getValue(CarStopMarkerSideBlock.LEFT));
    }

    @Test
    void emptyHandEditsCarStopMarkerAndRendererDrawsIt() {
        game.joinClient();
        BlockPos pos = put(NevsSignals.CAR_STOP_MARKER_POST_ITEM.get(), new BlockPos(0, 64, 3));
        Screen screen = click(pos, null);
        // A new car stop marker starts at "4", and its renderer draws the value followed by the
        // fixed "CAR STOP" caption.
        assertEquals("4", box(screen).getValue());
        type(screen, "5/6");
        screen.keyPressed(257, 0, 0);
        assertNull(mc.screen);
        assertEquals("5/6", ((CarStopMarkerBlockEntity) game.level.getBlockEntity(pos)).getValue());
        assertEquals("Car stop marker set to 5/6", actionBar());
        assertEquals(List.of("5/6", "CAR STOP"), drawn(pos));
    }

    @Test
    void idCommandChecksDistanceLabelPrefixAndBase64() {
        BlockPos pos = put(NevsSignals.SIGNAL_ID_PLATE_WALL_ITEM.get(), new BlockPos(0, 64, 3));
        SignalIdPlateBlockEntity plate = (SignalIdPlateBlockEntity) game.level.getBlockEntity(pos);
        String cmd = "nevsid 0 64 3 ";
        // Refused without the label in hand, without the leading underscore ("QQ"), with the short
        // payload "_Q", on the wrong block (y 63) and from the server console source.
        assertEquals(0, run(cmd + "_QQ"));
        game.hold(NevsSignals.SIGNAL_ID_LABEL.get());
        assertEquals(0, run(cmd + "QQ"));
        assertEquals(0, run(cmd + "_Q"));
        assertEquals(0, run("nevsid 0 63 3 _QQ"));
        assertEquals(0, game.server.getCommands().performPrefixedCommand(game.server.createCommandSourceStack(), cmd + "_QQ"));
        // Moving the player from z 12 to z 11 crosses the command's reach limit: refused at 12
        // with the text unchanged, applied at 11.
        game.player.setPos(0.5D, 64.0D, 12.0D);
        assertEquals(0, run(cmd + "_QQ"));
        assertEquals("", plate.getText());
        game.player.setPos(0.5D, 64.0D, 11.0D);
        assertEquals(1, run(cmd + "_QQ"));
        assertEquals("A", plate.getText());
        game.hold(null);
        // A label in the off hand also counts, and "_" with nothing after it clears the text.
        game.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(NevsSignals.SIGNAL_ID_LABEL.get()));
        assertEquals(1, run(cmd + "_"));
        assertEquals("", plate.getText());
        assertEquals("Signal ID cleared.", actionBar());
    }

    @Test
    void speedCommandChecksRangeDistanceAndLinkedWarningBoards() {
        BlockPos limit = put(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), new BlockPos(0, 64, 3));
        BlockPos warning = put(NevsSignals.SPEED_BOARD_WARNING_ITEM.get(), new BlockPos(2, 64, 3));
        SpeedBoardBlockEntity board = (SpeedBoardBlockEntity) game.level.getBlockEntity(limit);
        SpeedBoardBlockEntity warn = (SpeedBoardBlockEntity) game.level.getBlockEntity(warning);
        // Speeds outside 1..200 are refused (0 and 201), as is a position with no board (x 1); the
        // board keeps 25.
        assertEquals(0, run("nevsspeed 0 64 3 0"));
        assertEquals(0, run("nevsspeed 0 64 3 201"));
        assertEquals(0, run("nevsspeed 1 64 3 50"));
        assertEquals(25, board.getOwnSpeed());
        assertEquals(1, run("nevsspeed 0 64 3 200"));
        assertEquals(200, board.getOwnSpeed());
        assertEquals(1, run("nevsspeed 2 64 3 40"));
        assertEquals(40, warn.getOwnSpeed());
        game.hold(NevsSignals.SIGNAL_LINKER.get());
        game.use(limit, Direction.UP);
        game.use(warning, Direction.UP);
        // Once linked, the warning board refuses its own speed command; it keeps 40 as its own
        // speed but displays the limit's 200.
        assertEquals(0, run("nevsspeed 2 64 3 30"));
        assertEquals(40, warn.getOwnSpeed());
        assertEquals(200, warn.getDisplayedSpeed());
        game.player.setPos(0.5D, 64.0D, 12.0D);
        assertEquals(0, run("nevsspeed 0 64 3 1"));
        assertEquals(200, board.getOwnSpeed());

        // setSpeed clamps instead of refusing: 0 becomes 1 and 250 becomes 200.
        board.setSpeed(0);
        assertEquals(1, board.getOwnSpeed());
        board.setSpeed(250);
        assertEquals(200, board.getOwnSpeed());
    }

    @Test
    void carStopCommandChecksPatternLengthAndDistance() {
        BlockPos pos = put(NevsSignals.CAR_STOP_MARKER_WALL_ITEM.get(), new BlockPos(0, 64, 3));
        CarStopMarkerBlockEntity marker = (CarStopMarkerBlockEntity) game.level.getBlockEntity(pos);
        // Refused patterns: a dangling or leading dash, more than one dash, six digits, a space
        // and a letter; the message argument names the failing one.
        for (String bad : List.of("4-", "-3", "1-2-3", "123456", "1 5", "a")) {
            assertEquals(0, run("nevscarstop 0 64 3 " + bad), bad);
        }
        assertEquals(0, run("nevscarstop 0 63 3 2"));
        assertEquals("4", marker.getValue());
        // A dash range such as "12-14" is accepted; the wrong block (y 63) and a player at z 12
        // are refused, leaving the value unchanged.
        assertEquals(1, run("nevscarstop 0 64 3 12-14"));
        assertEquals("12-14", marker.getValue());
        game.player.setPos(0.5D, 64.0D, 12.0D);
        assertEquals(0, run("nevscarstop 0 64 3 7"));
        assertEquals("12-14", marker.getValue());
    }

    @Test
    void editorsRefuseInvalidInput() {
        game.joinClient();
        BlockPos limit = put(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), new BlockPos(0, 64, 3));
        Screen screen = click(limit, null);
        type(screen, "2a5x0");
        assertEquals("250", box(screen).getValue());
        // Enter with 250, above the 200 cap, neither saves nor closes, and Save with an empty box
        // leaves the screen open too; button 2 closes it and the speed stays 25.
        screen.keyPressed(257, 0, 0);
        type(screen, "");
        ((Button) screen.children().get(1)).onPress();
        assertSame(screen, mc.screen);
        ((Button) screen.children().get(2)).onPress();
        assertNull(mc.screen);
        assertEquals(25, ((SpeedBoardBlockEntity) game.level.getBlockEntity(limit)).getOwnSpeed());

        BlockPos warning = put(NevsSignals.SPEED_BOARD_WARNING_ITEM.get(), new BlockPos(2, 64, 3));
        click(limit, NevsSignals.SIGNAL_LINKER.get());
        game.use(warning, Direction.UP);
        screen = click(warning, null);
        // In a linked warning board's editor, backspace and typing change nothing, so the box
        // keeps the linked 25 and Save only closes.
        screen.keyPressed(259, 0, 0);
        screen.charTyped('9', 0);
        assertEquals("25", box(screen).getValue());
        ((Button) screen.children().get(1)).onPress();
        assertNull(mc.screen);

        BlockPos marker = put(NevsSignals.CAR_STOP_MARKER_POST_ITEM.get(), new BlockPos(-2, 64, 3));
        screen = click(marker, null);
        Button save = (Button) screen.children().get(1);
        // Letters are filtered out, but an unfinished range like "4-" stays in the box with Save
        // disabled and Enter ignored.
        type(screen, "4x-");
        assertEquals("4-", box(screen).getValue());
        assertFalse(save.active);
        screen.keyPressed(257, 0, 0);
        assertSame(screen, mc.screen);
        type(screen, "123456");
        // The marker box caps input at five characters; the marker keeps "4" because nothing was
        // saved.
        assertEquals("12345", box(screen).getValue());
        assertTrue(save.active);
        assertEquals("4", ((CarStopMarkerBlockEntity) game.level.getBlockEntity(marker)).getValue());

        BlockPos plate = put(NevsSignals.SIGNAL_ID_PLATE_WALL_ITEM.get(), new BlockPos(-2, 64, 5));
        ((SignalIdPlateBlockEntity) game.level.getBlockEntity(plate)).setText("OLD");
        screen = click(plate, NevsSignals.SIGNAL_ID_LABEL.get());
        type(screen, "ABCDEFGHIJKLMN");
        // Plate text is capped at twelve characters, and saving only spaces stores an empty string
        // in place of "OLD".
        assertEquals("ABCDEFGHIJKL", box(screen).getValue());
        type(screen, "   ");
        ((Button) screen.children().get(1)).onPress();
        assertEquals("", ((SignalIdPlateBlockEntity) game.level.getBlockEntity(plate)).getText());
    }

    @Test
    void fullSizeDivergingBoardsDrawNoNumberAndBrokenLinksShowOwnSpeed() {
        game.joinClient();
        // Full-size diverging boards draw no number, while the small diverging variants draw the
        // default 25.
        assertEquals(List.of(), drawn(put(NevsSignals.SPEED_BOARD_DIVERGING_ITEM.get(), new BlockPos(0, 64, 3))));
        assertEquals(List.of(), drawn(put(NevsSignals.SPEED_BOARD_WARNING_DIVERGING_ITEM.get(), new BlockPos(1, 64, 3))));
        assertEquals(List.of("25"), drawn(put(NevsSignals.SPEED_BOARD_SMALL_DIVERGING_ITEM.get(), new BlockPos(2, 64, 3))));
        assertEquals(List.of("25"), drawn(put(NevsSignals.SPEED_BOARD_SMALL_WARNING_DIVERGING_ITEM.get(), new BlockPos(3, 64, 3))));

        BlockPos limit = put(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), new BlockPos(-1, 64, 3));
        BlockPos warning = put(NevsSignals.SPEED_BOARD_WARNING_ITEM.get(), new BlockPos(-2, 64, 3));
        // The warning board's own 45 is set before linking; once the limit board is replaced by
        // air, the warning board falls back to 45 instead of the last linked 70.
        run("nevsspeed -2 64 3 45");
        run("nevsspeed -1 64 3 70");
        click(limit, NevsSignals.SIGNAL_LINKER.get());
        game.use(warning, Direction.UP);
        assertEquals(List.of("70"), drawn(warning));
        game.level.setBlock(limit, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(List.of("45"), drawn(warning));
    }
}
