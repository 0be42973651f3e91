// Stand-in for Minecraft's DeltaTracker (stubs/): the frame's partial tick.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = ignorePause -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean ignorePause);
}
