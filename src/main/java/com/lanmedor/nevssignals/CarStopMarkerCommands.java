package com.lanmedor.nevssignals;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Handles /nevscarstop x y z value, the command the edit screen sends. The value must match the
 * rule the screen shares: up to five characters, digits optionally followed by one '-' or '/' and
 * more digits.
 */
public final class CarStopMarkerCommands {
    static final String VALUE_PATTERN = "[0-9]+(?:[-/][0-9]+)?";
    static final int MAX_LENGTH = 5;

    private CarStopMarkerCommands() {}

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("nevscarstop")
            .then(Commands.argument("x", IntegerArgumentType.integer())
            .then(Commands.argument("y", IntegerArgumentType.integer())
            .then(Commands.argument("z", IntegerArgumentType.integer())
            // A word argument cannot hold '/', so the value takes the rest of the line.
            .then(Commands.argument("value", StringArgumentType.greedyString())
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                BlockPos pos = new BlockPos(
                    IntegerArgumentType.getInteger(context, "x"),
                    IntegerArgumentType.getInteger(context, "y"),
                    IntegerArgumentType.getInteger(context, "z")
                );
                // Within 8 blocks of the block centre, as for speed boards. Failures return 0 with
                // no message.
                if (player.distanceToSqr(pos.getCenter()) > 64.0D) {
                    return 0;
                }
                BlockEntity blockEntity = player.level().getBlockEntity(pos);
                if (!(blockEntity instanceof CarStopMarkerBlockEntity marker)) {
                    return 0;
                }
                String value = StringArgumentType.getString(context, "value");
                if (value.length() > MAX_LENGTH || !value.matches(VALUE_PATTERN)) {
                    return 0;
                }

                marker.setValue(value);
                player.displayClientMessage(Component.literal("Car stop marker set to " + value), true);
                return 1;
            }))))));
    }
}
