/*
 * Car stop marker block that sits across the middle of a block as a thin plate and carries a
 * CarStopMarkerBlockEntity. On placement it faces the player, and LEFT is set from which side of
 * the block centre the click landed on, relative to that facing. Right-clicking with a Create
 * wrench toggles LEFT later. The renderer reads LEFT to shift the text. Other items pass through
 * to the default interaction.
 */
package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CarStopMarkerSideBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<CarStopMarkerSideBlock> CODEC = simpleCodec(CarStopMarkerSideBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Part of the state, so each facing has a left and a right variant.
     */
    public static final BooleanProperty LEFT = BooleanProperty.create("left");

    /**
     * Coordinates are in pixels from 0 to 16: each shape is a full-width plate 1 pixel thick and 8
     * tall, set 5 pixels in from the side matching its name.
     */
    private static final VoxelShape NORTH = box(0.0, 7.0, 5.0, 16.0, 15.0, 6.0);
    private static final VoxelShape SOUTH = box(0.0, 7.0, 10.0, 16.0, 15.0, 11.0);
    private static final VoxelShape EAST = box(10.0, 7.0, 0.0, 11.0, 15.0, 16.0);
    private static final VoxelShape WEST = box(5.0, 7.0, 0.0, 6.0, 15.0, 16.0);

    public CarStopMarkerSideBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LEFT, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LEFT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is opposite the direction the player looks, so the marker's face points back at
        // the player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        Vec3 click = context.getClickLocation();
        BlockPos pos = context.getClickedPos();
        // Click offsets relative to the block centre, each in the range -0.5 to 0.5.
        double x = click.x - pos.getX() - 0.5;
        double z = click.z - pos.getZ() - 0.5;
        Direction right = facing.getClockWise();
        // The sign of the dot product with the clockwise direction picks the side. Facing NORTH,
        // clockwise is EAST (step x = 1), so a click at x offset -0.3 gives -0.3 < 0 and LEFT is
        // true. A click exactly on the centre gives false.
        boolean left = x * right.getStepX() + z * right.getStepZ() < 0.0;
        return defaultBlockState().setValue(FACING, facing).setValue(LEFT, left);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // FACING holds only horizontal directions, so default covers WEST alone.
        return switch (state.getValue(FACING)) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            default -> WEST;
        };
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CarStopMarkerBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.getItem() instanceof WrenchItem) {
            // Only the server changes the state, with UPDATE_ALL to reach neighbours and clients.
            // Both sides return SUCCESS so the wrench use ends here.
            if (!level.isClientSide) {
                level.setBlock(pos, state.cycle(LEFT), Block.UPDATE_ALL);
            }
            return ItemInteractionResult.SUCCESS;
        }
        // Non-wrench items fall through to the block's default interaction.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
