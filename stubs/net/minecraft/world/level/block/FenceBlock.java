// Stand-in for Minecraft's FenceBlock (stubs/): a fence, here just its centre post.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceBlock extends Block {
    public static final MapCodec<FenceBlock> CODEC = simpleCodec(FenceBlock::new);
    private static final VoxelShape POST = box(6, 0, 6, 10, 16, 10);

    public FenceBlock(Properties properties) { super(properties); }

    @Override protected MapCodec<FenceBlock> codec() { return CODEC; }
    /**
     * Always the bare post, unlike Minecraft, whose fence adds arms toward connected sides per its
     * direction states.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return POST; }
}
