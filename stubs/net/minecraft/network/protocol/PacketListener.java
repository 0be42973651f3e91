// Stand-in for Minecraft's PacketListener (stubs/): the receiving side of packets.
package net.minecraft.network.protocol;

public interface PacketListener {
}
