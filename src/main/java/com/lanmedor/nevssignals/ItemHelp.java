/*
 * Builds shift-gated tooltips for this mod's items. addTooltip handles an item tooltip event,
 * skips items from other namespaces and the QolBlockItem, QolItem and SignalLinkerItem types, maps
 * the item id path to a tooltip group, and hands that group's key prefix to addLines.
 */
package com.lanmedor.nevssignals;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemHelp {

    private ItemHelp() {}

    public static void addTooltip(ItemTooltipEvent event) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());

        // Items from other namespaces get no lines.
        if (!NevsSignals.MODID.equals(id.getNamespace())) {
            return;
        }
        // These item types are left to their own tooltip handling.
        if (event.getItemStack().getItem() instanceof QolBlockItem
                || event.getItemStack().getItem() instanceof QolItem
                || event.getItemStack().getItem() instanceof SignalLinkerItem) {
            return;
        }

        String path = id.getPath();
        String group = null;
        // Checked in order and the first match wins; for example a path speed_board_40 maps to
        // speed_board, giving the prefix tooltip.nevs_signals.speed_board.
        if (path.contains("aspect_signal") || path.equals("shunting_signal")) {
            group = "signal";
        } else if (path.startsWith("banner_repeater")) {
            group = "banner";
        } else if (path.startsWith("speed_board")) {
            group = "speed_board";
        } else if (path.startsWith("car_stop_marker")) {
            group = "car_stop";
        } else if (path.equals("whistle_board")) {
            group = "whistle";
        }

        // Other paths from this namespace get no tooltip, not even the shift hint.
        if (group == null) {
            return;
        }

        addLines("tooltip.nevs_signals." + group, event.getToolTip());
    }

    /**
     * Adds the "hold shift" hint, or with shift held up to five lines prefix.1, prefix.2 and so on.
     * QolItem and QolBlockItem give their own keys' lines through it.
     */
    static void addLines(String prefix, List<Component> tooltip) {
        if (!Screen.hasShiftDown()) {
            tooltip.add(
                    Component.translatable("tooltip.nevs_signals.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        // Lines are added until a key has no translation
        for (int i = 1; i <= 5; i++) {
            String key = prefix + "." + i;
            Component line = Component.translatable(key);

            // A translatable component without a translation renders as its key, so equality with
            // the key marks the end of the lines.
            if (line.getString().equals(key)) {
                break;
            }

            // The first line is gold and the rest gray; copy gives a mutable component that can
            // take a style.
            tooltip.add(line.copy().withStyle(i == 1 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        }
    }
}
