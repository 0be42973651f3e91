/*
 * Declares the key of the block tag nevs_signals:post_signal_supports; which blocks belong to it
 * is decided by tag data, not here.
 */
package com.lanmedor.nevssignals;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class SignalMounts {
    public static final TagKey<Block> POST_SIGNAL_SUPPORTS = TagKey.create(
            Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath(
                    "nevs_signals",
                    "post_signal_supports"
            )
    );

    private SignalMounts() {
    }
}
