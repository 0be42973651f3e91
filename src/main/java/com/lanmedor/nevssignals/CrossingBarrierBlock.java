/*
 * Defines a thin barrier-arm block that faces one horizontal direction and carries two flags:
 * reflectors and pivot. When placed against an existing barrier on a face along that barrier's arm
 * axis, it copies that barrier's facing so a row of blocks forms one straight arm. Pivot is set
 * when a crossing cabinet sits beside it at placement. The outline and collision are the same
 * 2-pixel bar. An empty hand or a wrench toggles the reflectors on the server.
 */
package com.lanmedor.nevssignals;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CrossingBarrierBlock extends HorizontalDirectionalBlock
{
    public static final MapCodec<CrossingBarrierBlock> CODEC = simpleCodec(CrossingBarrierBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty REFLECTORS = BooleanProperty.create("reflectors");
    public static final BooleanProperty PIVOT = BooleanProperty.create("pivot");

    /**
     * Each shape is a 2-pixel-high bar at mid-height (y 7 to 9) along the block edge opposite the
     * facing: NORTH sits at z 14–16, EAST at x 0–2, SOUTH at z 0–2 and WEST at x 14–16.
     */
    private static final VoxelShape NORTH_SHAPE = box(0, 7, 14, 16, 9, 16);
    private static final VoxelShape EAST_SHAPE = box(0, 7, 0, 2, 9, 16);
    private static final VoxelShape SOUTH_SHAPE = box(0, 7, 0, 16, 9, 2);
    private static final VoxelShape WEST_SHAPE = box(14, 7, 0, 16, 9, 16);

    public CrossingBarrierBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(REFLECTORS, false).setValue(PIVOT, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec()
    {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.add(FACING, REFLECTORS, PIVOT);
    }

    /**
     * Checks only the four horizontal neighbours and returns on the first cabinet found; a cabinet
     * above or below does not count.
     */
    private boolean besideCabinet(Level level, BlockPos pos)
    {
        for (Direction dir : Direction.Plane.HORIZONTAL)
            if (level.getBlockState(pos.relative(dir)).is(NevsSignals.CROSSING_CABINET.get()))
                return true;
        return false;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context)
    {
        // Opposite of the player's horizontal look, so by default the barrier faces the placing
        // player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        // The block that was clicked on, found by stepping back through the clicked face from the
        // new position.
        BlockPos againstPos = context.getClickedPos().relative(context.getClickedFace().getOpposite());
        BlockState against = context.getLevel().getBlockState(againstPos);
        if (against.is(NevsSignals.CROSSING_BARRIER.get()))
        {
            Direction existingFacing = against.getValue(FACING);
            // The arm runs perpendicular to the facing. For example, an existing barrier facing
            // NORTH gives clockwise EAST, axis X, so clicking its east or west face continues the
            // arm along X and copies NORTH. Clicking its top face (axis Y) keeps the player-based
            // facing.
            Direction.Axis armAxis = existingFacing.getClockWise().getAxis();
            if (context.getClickedFace().getAxis() == armAxis)
                facing = existingFacing;
        }
        // This class sets PIVOT only here, from the neighbours at placement time; it is not
        // recomputed when neighbours change later.
        return defaultBlockState().setValue(FACING, facing).setValue(PIVOT, besideCabinet(context.getLevel(), context.getClickedPos()));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return switch (state.getValue(FACING))
        {
            case NORTH -> NORTH_SHAPE;
            case EAST -> EAST_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            // FACING only holds horizontal values, so only WEST reaches this branch.
            default -> WEST_SHAPE;
        };
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        // Collision reuses the outline, so entities are stopped only by the thin bar and can pass
        // through the rest of the block.
        return getShape(state, level, pos, context);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        // Any held item other than a wrench falls through to default handling; an empty hand or a
        // wrench toggles the reflectors.
        if (!(stack.getItem() instanceof WrenchItem) && !stack.isEmpty())
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide)
        {
            // UPDATE_ALL updates neighbours and sends the change to clients.
            level.setBlock(pos, state.cycle(REFLECTORS), Block.UPDATE_ALL);
            // The message reads the pre-cycle state: if reflectors were on, they are now off, so
            // it reports "plain".
            player.displayClientMessage(Component.literal(state.getValue(REFLECTORS) ? "Barrier: plain" : "Barrier: reflectors"), true);
        }
        // This is returned on both sides, but only the server changes the block.
        return ItemInteractionResult.SUCCESS;
    }
}
