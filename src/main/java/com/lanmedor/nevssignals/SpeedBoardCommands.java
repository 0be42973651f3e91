/*
 * Registers the server command /nevsspeed x y z speed, which sets the speed of a speed board for
 * the player running it. Brigadier limits speed to 1 to 200 before the handler runs. The handler
 * returns 0 without a message when the block is too far away, is not a speed board, or is a
 * warning board with a link; otherwise it calls setSpeed, shows an action-bar message and returns
 * 1.
 */
package com.lanmedor.nevssignals;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class SpeedBoardCommands {
    private SpeedBoardCommands() {}

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("nevsspeed")
            .then(Commands.argument("x", IntegerArgumentType.integer())
            .then(Commands.argument("y", IntegerArgumentType.integer())
            .then(Commands.argument("z", IntegerArgumentType.integer())
            .then(Commands.argument("speed", IntegerArgumentType.integer(1, 200))
            .executes(context -> {
                // Non-player sources fail here with a command exception, so the command cannot be
                // run from a console or command block.
                ServerPlayer player = context.getSource().getPlayerOrException();
                BlockPos pos = new BlockPos(
                    IntegerArgumentType.getInteger(context, "x"),
                    IntegerArgumentType.getInteger(context, "y"),
                    IntegerArgumentType.getInteger(context, "z")
                );
                // Squared distance 64 means the player's position must be within 8 blocks of the
                // block centre.
                if (player.distanceToSqr(pos.getCenter()) > 64.0D) {
                    return 0;
                }
                BlockEntity blockEntity = player.level().getBlockEntity(pos);
                // Linked warning boards are refused because their displayed speed comes from the
                // linked limit, not their own value.
                if (!(blockEntity instanceof SpeedBoardBlockEntity board) || (board.isWarning() && board.hasLinkedLimit())) {
                    return 0;
                }

                int speed = IntegerArgumentType.getInteger(context, "speed");
                board.setSpeed(speed);
                player.displayClientMessage(Component.literal("Speed board set to " + speed + " mph"), true);
                return 1;
            }))))));
    }
}
