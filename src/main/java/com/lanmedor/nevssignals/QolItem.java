package com.lanmedor.nevssignals;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Plain item that gives its own tooltip lines from a translation key; ItemHelp's event skips it.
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
        ItemHelp.addLines(key, tooltip);
    }
}
