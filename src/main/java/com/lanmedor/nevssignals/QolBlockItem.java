/*
 * Extends a block item so that its tooltip keeps the standard lines first and then appends the
 * lines ItemHelp builds for the key given at construction.
 */
package com.lanmedor.nevssignals;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * Block item that gives its own tooltip lines from a translation key; ItemHelp's event skips it.
 */
public final class QolBlockItem extends BlockItem {
    private final String key;

    public QolBlockItem(Block block, Item.Properties properties, String key) {
        super(block, properties);
        // The key is fixed per instance, so each item registered with this class can use its own
        // lines.
        this.key = key;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Running after super keeps the base tooltip lines above the added ones.
        ItemHelp.addLines(key, tooltip);
    }
}
