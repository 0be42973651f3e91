// Stand-in for Create's LecternControllerBlock (stubs/): a lectern with a controller; using it starts/stops using the controller.
package com.simibubi.create.content.redstone.link.controller;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Extends a plain block here rather than the vanilla lectern as in Create, so it keeps a full-cube
 * shape.
 */
public class LecternControllerBlock extends Block implements IBE<LecternControllerBlockEntity> {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public LecternControllerBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        LecternControllerBlockEntity lectern = getBlockEntity(level, pos);
        if (lectern == null)
            return InteractionResult.PASS;
        // Sneaking and the player's distance make no difference here, while in Create using the
        // lectern while sneaking takes or swaps the controller instead.
        if (!level.isClientSide) {
            if (lectern.isUsedBy(player))
                lectern.tryStopUsing(player);
            else
                lectern.tryStartUsing(player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public Class<LecternControllerBlockEntity> getBlockEntityClass() {
        return LecternControllerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends LecternControllerBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.LECTERN_CONTROLLER.get();
    }
}
