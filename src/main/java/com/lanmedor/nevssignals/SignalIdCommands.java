/*
 * Registers the nevsid command with x, y, z and text, which the signal ID edit screen sends to set
 * the text of a signal ID plate. The text arrives as an underscore followed by unpadded URL-safe
 * Base64 of UTF-8 bytes, so spaces and other characters a single brigadier word cannot hold still
 * get through. The command acts only for a player within 8 blocks of the plate who holds a signal
 * ID label in either hand; each failed check returns 0 with no message, and success returns 1.
 */
package com.lanmedor.nevssignals;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class SignalIdCommands {
    // The edit box takes the same limit.
    static final int MAX_LENGTH = 12;

    private SignalIdCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("nevsid")
                .then(Commands.argument("x", IntegerArgumentType.integer())
                        .then(Commands.argument("y", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .then(Commands.argument("text", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    // getPlayerOrException throws for sources that are
                                                    // not players, such as the server console.
                                                    var player = ctx.getSource().getPlayerOrException();
                                                    BlockPos pos = new BlockPos(
                                                            IntegerArgumentType.getInteger(ctx, "x"),
                                                            IntegerArgumentType.getInteger(ctx, "y"),
                                                            IntegerArgumentType.getInteger(ctx, "z")
                                                    );
                                                    // Squared distance to the block centre, so 64 is a
                                                    // radius of 8 blocks. Example: 7 blocks away on one
                                                    // axis gives 49 and passes; 9 blocks gives 81 and
                                                    // fails.
                                                    if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64) {
                                                        return 0;
                                                    }
                                                    boolean holdingLabel = player.getMainHandItem().is(NevsSignals.SIGNAL_ID_LABEL.get())
                                                            || player.getOffhandItem().is(NevsSignals.SIGNAL_ID_LABEL.get());
                                                    if (!holdingLabel) {
                                                        return 0;
                                                    }
                                                    var be = player.level().getBlockEntity(pos);
                                                    if (!(be instanceof SignalIdPlateBlockEntity plateBe)) {
                                                        return 0;
                                                    }
                                                    String value = StringArgumentType.getString(ctx, "text");
                                                    // The leading underscore marks the encoded form; the
                                                    // rest is decoded as URL-safe Base64, and malformed
                                                    // input throws IllegalArgumentException, which fails
                                                    // the command.
                                                    if (!value.startsWith("_")) {
                                                        return 0;
                                                    }
                                                    String decoded;
                                                    try {
                                                        decoded = new String(Base64.getUrlDecoder().decode(value.substring(1)), StandardCharsets.UTF_8);
                                                    } catch (IllegalArgumentException ex) {
                                                        return 0;
                                                    }
                                                    // The limit counts decoded UTF-16 characters,
                                                    // matching the edit box: 12 characters pass and 13
                                                    // fail.
                                                    if (decoded.length() > MAX_LENGTH) {
                                                        return 0;
                                                    }
                                                    // A blank string is still stored; only the message
                                                    // changes to report it as cleared.
                                                    plateBe.setText(decoded);
                                                    // true shows the message above the hotbar instead of
                                                    // in chat.
                                                    player.displayClientMessage(
                                                            Component.literal(decoded.isBlank() ? "Signal ID cleared." : "Signal ID set to " + plateBe.getText()),
                                                            true
                                                    );
                                                    return 1;
                                                })
                                        )
                                )
                        )
                )
        );
    }
}
