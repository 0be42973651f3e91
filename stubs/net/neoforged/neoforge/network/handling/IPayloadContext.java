// Stand-in for NeoForge's IPayloadContext (stubs/): what a payload handler gets: the sending/receiving player and a work queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /** Runs the task on the game thread; the stand-in has one thread, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
