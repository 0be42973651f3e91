// Stand-in for Create's TrackBlock (stubs/): a track piece with a SHAPE, placed along the player's facing axis.
package com.simibubi.create.content.trains.track;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class TrackBlock extends Block {
    public static final EnumProperty<TrackShape> SHAPE = EnumProperty.create("shape", TrackShape.class);

    public TrackBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(SHAPE, TrackShape.ZO));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only SHAPE is registered here, while Create's TrackBlock also carries a has-block-entity
        // property and a waterlogged property.
        builder.add(SHAPE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(SHAPE,
                context.getHorizontalDirection().getAxis() == Direction.Axis.X ? TrackShape.XO : TrackShape.ZO);
    }
}
