// Stand-in for Minecraft's ClientLevel (stubs/): the client's copy of a server level; its server level writes into it.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Starts as a copy of {@code server} (blocks, block entity update tags, game time). */
    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true);
        gameTime = server.getGameTime();
        server.sendAllTo(this);
    }
}
