// Stand-in for Create's GirderBlock (stubs/): a metal girder pole.
package com.simibubi.create.content.decoration.girder;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class GirderBlock extends Block {
    public GirderBlock(Properties properties) {
        super(properties);
    }

    public static boolean isGirder(BlockState state) {
        return state.getBlock() instanceof GirderBlock;
    }
}
