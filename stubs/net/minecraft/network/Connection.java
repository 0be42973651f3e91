// Stand-in for Minecraft's Connection (stubs/): the network link; nothing travels through it here.
package net.minecraft.network;

public class Connection {
}
