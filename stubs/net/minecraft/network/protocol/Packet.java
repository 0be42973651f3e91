// Stand-in for Minecraft's Packet (stubs/): a message for a packet listener type.
package net.minecraft.network.protocol;

public interface Packet<T extends PacketListener> {
}
