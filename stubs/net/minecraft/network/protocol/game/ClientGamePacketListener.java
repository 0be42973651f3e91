// Stand-in for Minecraft's ClientGamePacketListener (stubs/): the client's game packet receiver.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
