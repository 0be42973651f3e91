// Stand-in for Minecraft's LevelReader (stubs/): a readable level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    /** Every position is loaded in the stand-in. */
    default boolean hasChunkAt(BlockPos pos) { return true; }
}
