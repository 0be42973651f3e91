/*
 * Listens on the client for the station assistant key, bound to G by default. On each client tick
 * it turns the key's held state into a single press edge. When no screen is open and the local
 * player is using the HUD's active cab in the current level, it sends that cab's position to the
 * server in a toggle packet.
 */
package com.lanmedor.nevssignals;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Owns the optional station assistant key.
 */
public final class PhysicsStationKeys {
    private static final KeyMapping STATION = new KeyMapping(
            "key.nevs_signals.station", GLFW.GLFW_KEY_G, "key.categories.nevs_signals");
    /**
     * The key's held state from the previous client tick.
     */
    private static boolean wasDown;

    private PhysicsStationKeys() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(STATION);
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean down = STATION.isDown();
        // Holding the key fires once; releasing and pressing again fires again.
        boolean pressed = down && !wasDown;
        wasDown = down;
        // Drain queued clicks; only the press edge counts.
        while (STATION.consumeClick()) {
        }
        if (!pressed) {
            return;
        }

        PhysicsTrainControllerBlockEntity active = PhysicsTrainControllerHud.activeCab();
        // The server repeats its own checks, so these only avoid sending packets that would be
        // ignored.
        if (minecraft.screen == null && minecraft.player != null && active != null
                && active.getLevel() == minecraft.level && !active.isRemoved()
                && active.isUsedBy(minecraft.player)) {
            PacketDistributor.sendToServer(new PhysicsStationPacket(active.getBlockPos()));
        }
    }
}
