// Stand-in for Minecraft's Options (stubs/): the option flags the mod reads.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
