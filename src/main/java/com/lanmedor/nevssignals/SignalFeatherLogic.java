/*
 * Holds the two block-state properties for a signal's feather indicator and the server logic that
 * sets them. cycle steps the chosen direction, and tick lights the feather when the linked track
 * switch is reversed toward that side, writing the block only when the lit flag changes.
 * SignalFeatherRenderer reads both properties to choose its model.
 */
package com.lanmedor.nevssignals;

import com.railwayteam.railways.content.switches.TrackSwitchBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class SignalFeatherLogic {
    public static final EnumProperty<SignalFeatherDirection> FEATHER =
            EnumProperty.create("feather", SignalFeatherDirection.class);

    public static final BooleanProperty FEATHER_LIT = BooleanProperty.create("feather_lit");

    private SignalFeatherLogic() {
    }

    public static BlockState cycle(BlockState state) {
        SignalFeatherDirection next = state.getValue(FEATHER).next();
        // Cycling always clears the lit flag; the next tick relights it if the switch matches the
        // new direction.
        return state.setValue(FEATHER, next).setValue(FEATHER_LIT, false);
    }

    public static void tick(Level level, BlockPos pos, FeatherableSignal signal) {
        if (level.isClientSide) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        // Blocks lacking either property are left untouched.
        if (!state.hasProperty(FEATHER) || !state.hasProperty(FEATHER_LIT)) {
            return;
        }

        SignalFeatherDirection direction = state.getValue(FEATHER);
        boolean shouldLit = false;

        // The feather stays unlit when the direction is NONE, no switch is linked, the dimension
        // is not found, or the block there is no TrackSwitchBlockEntity. Example: with LEFT and a
        // switch whose isReverseLeft() is true it lights; when the switch goes back, it goes dark.
        if (direction != SignalFeatherDirection.NONE && signal.hasFeatherSwitch() && level.getServer() != null) {
            ServerLevel switchLevel = level.getServer().getLevel(signal.getFeatherSwitchDimension());
            if (switchLevel != null) {
                BlockEntity blockEntity = switchLevel.getBlockEntity(signal.getFeatherSwitchPosition());
                if (blockEntity instanceof TrackSwitchBlockEntity trackSwitch) {
                    shouldLit = switch (direction) {
                        case LEFT -> trackSwitch.isReverseLeft();
                        case RIGHT -> trackSwitch.isReverseRight();
                        case NONE -> false;
                    };
                }
            }
        }

        if (state.getValue(FEATHER_LIT) != shouldLit) {
            level.setBlock(pos, state.setValue(FEATHER_LIT, shouldLit), Block.UPDATE_CLIENTS);
        }
    }
}
