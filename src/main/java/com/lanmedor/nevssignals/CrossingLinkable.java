/*
 * Lets a block be pointed at a crossing controller by dimension and position, or unlinked.
 */
package com.lanmedor.nevssignals;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface CrossingLinkable
{
    void setCrossingController(ResourceKey<Level> dimension, BlockPos pos);
    void clearCrossingController();
}
