package com.lanmedor.nevssignals;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

// Implemented by signal block entities that can be linked to a feather switch.
public interface FeatherableSignal {
    void setFeatherSwitch(ResourceKey<Level> dimension, BlockPos pos);
    void clearFeatherSwitch();
    /**
     * The dimension and position together identify the linked switch.
     */
    boolean hasFeatherSwitch();
    ResourceKey<Level> getFeatherSwitchDimension();
    BlockPos getFeatherSwitchPosition();
}
