// Stand-in for Minecraft's ClientPacketListener (stubs/): sends commands straight to the server's dispatcher as the player.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) {
        this.player = player;
    }

    /** Runs the command line (no leading slash) on the server; a syntax error is shown to the player. */
    public void sendCommand(String command) {
        try {
            player.getServer().getCommands().getDispatcher().execute(command, player.createCommandSourceStack());
        } catch (CommandSyntaxException e) {
            player.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }
}
