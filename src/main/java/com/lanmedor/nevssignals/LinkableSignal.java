/*
 * Describes a signal block entity that can hold a link to another signal and a next-signal link,
 * and that reports its own aspect to a signal that follows it. Implementers store each link as a
 * dimension and position pair. The default methods give false for aspects an implementer does not
 * show, and read the feather state from the block state.
 */
package com.lanmedor.nevssignals;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface LinkableSignal {
    void setLinkedSignal(ResourceKey<Level> dimension, BlockPos position);

    void clearLinkedSignal();

    boolean hasLinkedSignal();

    Optional<ResourceKey<Level>> getLinkedDimension();

    Optional<BlockPos> getLinkedSignalPosition();

    /**
     * True only when both parts of the link are set and equal the given ones; an unset link gives
     * false.
     */
    default boolean isLinkedTo(ResourceKey<Level> dimension, BlockPos position) {
        return getLinkedDimension().map(dimension::equals).orElse(false)
                && getLinkedSignalPosition().map(position::equals).orElse(false);
    }

    void setNextSignal(ResourceKey<Level> dimension, BlockPos position);

    void clearNextSignal();

    boolean hasNextSignal();

    boolean isDisplayingStopAspect();

    /**
     * Defaults to false, so signals that never show caution or flashing aspects need not override
     * these.
     */
    default boolean isDisplayingCautionAspect() {
        return false;
    }

    default boolean isDisplayingFlashingSingleAspect() {
        return false;
    }

    /**
     * Reads the feather from the block state: true only when both properties exist, the direction
     * is not NONE and FEATHER_LIT is on; an implementer that is not a block entity gets false.
     */
    default boolean isDisplayingFeatheredRoute() {
        if (!(this instanceof BlockEntity blockEntity)) {
            return false;
        }

        BlockState state = blockEntity.getBlockState();
        return state.hasProperty(SignalFeatherLogic.FEATHER)
                && state.hasProperty(SignalFeatherLogic.FEATHER_LIT)
                && state.getValue(SignalFeatherLogic.FEATHER) != SignalFeatherDirection.NONE
                && state.getValue(SignalFeatherLogic.FEATHER_LIT);
    }
}
