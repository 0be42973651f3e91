/*
 * Finds a Create signal block entity on the same vertical pole as a position. It scans downward
 * first and then upward, up to 16 blocks each way, passing through girders, fences and home or
 * distant semaphore blocks. It stops in a direction at the first block that is neither a signal
 * nor a pole piece.
 */
package com.lanmedor.nevssignals;

import com.simibubi.create.content.decoration.girder.GirderBlock;
import com.simibubi.create.content.trains.signal.SignalBlockEntity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

final class CreateGirderSignalLookup {
    /**
     * Steps per direction; the origin itself is never checked.
     */
    private static final int MAX_DISTANCE = 16;

    private CreateGirderSignalLookup() {
    }

    static boolean isGirder(BlockState state) {
        return GirderBlock.isGirder(state);
    }

    static Optional<SignalBlockEntity> find(Level level, BlockPos origin) {
        Optional<SignalBlockEntity> below = search(level, origin, -1);
        // A signal found below wins even if one above is nearer.
        return below.isPresent() ? below : search(level, origin, 1);
    }

    private static Optional<SignalBlockEntity> search(Level level, BlockPos origin, int step) {
        BlockPos.MutableBlockPos cursor = origin.mutable();
        for (int distance = 1; distance <= MAX_DISTANCE; distance++) {
            // The cursor moves before the check, so the first block examined is one away from the
            // origin.
            cursor.move(0, step, 0);
            BlockEntity blockEntity = level.getBlockEntity(cursor);
            // The signal test comes before the pole test, so a signal ends the search even though
            // it is not a pole piece.
            if (blockEntity instanceof SignalBlockEntity signal) {
                return Optional.of(signal);
            }

            BlockState state = level.getBlockState(cursor);
            // Any gap ends the scan. With girders at +1 to +3, air at +4 and a signal at +5, the
            // signal is never reached.
            if (!isPole(state)) {
                break;
            }
        }
        return Optional.empty();
    }

    /**
     * Blocks that count as pole pieces; the search passes through them.
     */
    private static boolean isPole(BlockState state) {
        return isGirder(state)
                || state.is(BlockTags.FENCES)
                || state.getBlock() instanceof HomeSemaphoreBlock
                || state.getBlock() instanceof DistantSemaphoreBlock;
    }
}
