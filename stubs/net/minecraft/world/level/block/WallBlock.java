// Stand-in for Minecraft's WallBlock (stubs/): a wall, here just its centre post.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block {
    public static final MapCodec<WallBlock> CODEC = simpleCodec(WallBlock::new);
    private static final VoxelShape POST = box(4, 0, 4, 12, 16, 12);

    public WallBlock(Properties properties) { super(properties); }

    @Override protected MapCodec<WallBlock> codec() { return CODEC; }
    /**
     * Always the bare post, unlike Minecraft, whose wall shape adds side sections from its
     * connection states.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return POST; }
}
