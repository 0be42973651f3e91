package com.lanmedor.nevssignals;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Plain item that gives its own tooltip from a translation key; ItemHelp skips it.
 */
public final class QolItem extends Item {
    private final String key;

    public QolItem(Item.Properties properties, String key) {
        super(properties);
        this.key = key;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        addLines(key, tooltip);
    }

    /**
     * Adds the "hold shift" hint, or with shift held the lines key.1, key.2 and so on until one
     * has no translation. Shared with QolBlockItem.
     */
    static void addLines(String key, List<Component> tooltip) {
        if (!Screen.hasShiftDown()) {
            tooltip.add(Component.translatable("tooltip.nevs_signals.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        for (int i = 1; ; i++) {
            String lineKey = key + "." + i;
            Component line = Component.translatable(lineKey);
            // An untranslated key comes back as itself, which ends the lines.
            if (line.getString().equals(lineKey)) {
                return;
            }
            // Gold heading first, gray lines after, as in ItemHelp.
            tooltip.add(line.copy().withStyle(i == 1 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        }
    }
}
