/*
 * Checks item tooltips as the client builds them for a joined player, with shift set up or down
 * through Screen's static flag. Without shift an item shows its name and the hold hint. With shift
 * it shows its name, a group line taken from the item id, and translated lines read in order until
 * the first missing key. Items from other mods get no added lines.
 */
package com.lanmedor.nevssignals;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.AllItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 16: item tooltips as the client builds them. Test resources add lines after gaps (whistle.4, id_label.4, speed_board.6). */
class TooltipTest {
    /**
     * The hint shown as the second line when shift is up.
     */
    private static final String HOLD = "Hold [Shift] for details";

    @BeforeEach
    void join() {
        // Tooltips are built against Minecraft.getInstance().player, so each test first joins a
        // client.
        new TestGame().joinClient();
    }

    @AfterEach
    void releaseShift() {
        // The shift flag is static, so it is cleared after each test so later tests do not inherit
        // it.
        Screen.setShiftDown(false);
    }

    private static List<Component> tooltip(Item item, boolean shift) {
        // Shift is set before the lines are built, since the builder reads the flag while making
        // them.
        Screen.setShiftDown(shift);
        return new ItemStack(item).getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, TooltipFlag.NORMAL);
    }

    private static List<String> text(Item item, boolean shift) {
        return tooltip(item, shift).stream().map(Component::getString).toList();
    }

    @Test
    void signalItemShowsHintThenTranslatedLines() {
        Item signal = NevsSignals.TWO_ASPECT_SIGNAL_WALL_ITEM.get();
        assertEquals(List.of("Two-Aspect Signal (Wall)", HOLD), text(signal, false));
        List<Component> lines = tooltip(signal, true);
        assertEquals(List.of("Two-Aspect Signal (Wall)", "Railway Signal", "Shows the aspect of a linked Create signal.",
                "Signal Linker: Create signal, then this signal; then this, then the next signal.", "Wrench on an aspect signal: cycle its junction feather."),
                lines.stream().map(Component::getString).toList());
        // The group line is gold and the detail lines below it are gray.
        assertEquals(new TextColor(ChatFormatting.GOLD.getColor()), lines.get(1).getStyle().getColor());
        assertEquals(new TextColor(ChatFormatting.GRAY.getColor()), lines.get(2).getStyle().getColor());
    }

    @Test
    void qolItemsAndLinkerGiveTheirOwnLines() {
        assertEquals(List.of("Signal ID Label", HOLD), text(NevsSignals.SIGNAL_ID_LABEL.get(), false));
        assertEquals(List.of("Signal ID Label", "Signal ID Label", "Right-click a signal ID plate to edit its text."),
                text(NevsSignals.SIGNAL_ID_LABEL.get(), true));
        List<String> cabinet = text(NevsSignals.CROSSING_CABINET_ITEM.get(), true);
        assertEquals(5, cabinet.size());
        assertEquals("Level Crossing Cabinet", cabinet.get(1));
        assertEquals(List.of("Signal Linker", HOLD), text(NevsSignals.SIGNAL_LINKER.get(), false));
        List<String> linker = text(NevsSignals.SIGNAL_LINKER.get(), true);
        // The linker has eight lines, name and group plus six more, ending with its removal hint.
        assertEquals(8, linker.size());
        assertEquals("Sneak + right-click a link to remove it.", linker.get(7));
    }

    @Test
    void groupComesFromTheItemId() {
        assertEquals("Railway Signal", text(NevsSignals.FOUR_ASPECT_SIGNAL_POST_MOUNT_ITEM.get(), true).get(1));
        assertEquals("Railway Signal", text(NevsSignals.SHUNTING_SIGNAL_ITEM.get(), true).get(1));
        assertEquals("Banner Repeater", text(NevsSignals.BANNER_REPEATER_POST_MOUNT_ITEM.get(), true).get(1));
        assertEquals("Speed Board", text(NevsSignals.SPEED_BOARD_POLE_ITEM.get(), true).get(1));
        assertEquals("Car Stop Marker", text(NevsSignals.CAR_STOP_MARKER_SIDE_ITEM.get(), true).get(1));
        assertEquals("Whistle Board", text(NevsSignals.WHISTLE_BOARD_ITEM.get(), true).get(1));
        // Another mod's item gets nothing from ItemHelp.
        assertEquals(1, text(AllItems.WRENCH.get(), false).size());
    }

    @Test
    void linesStopAtTheFirstMissingTranslation() {
        // The whistle board has three lines, name, group and one detail line, because the lines
        // stop at the first missing key.
        assertEquals(3, text(NevsSignals.WHISTLE_BOARD_ITEM.get(), true).size());
        assertEquals(3, text(NevsSignals.SIGNAL_ID_LABEL.get(), true).size());
        // ItemHelp reads at most five lines.
        assertEquals(6, text(NevsSignals.SPEED_BOARD_LIMIT_ITEM.get(), true).size());
    }
}
