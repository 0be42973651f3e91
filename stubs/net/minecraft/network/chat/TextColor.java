// Stand-in for Minecraft's TextColor (stubs/): an RGB text colour.
package net.minecraft.network.chat;

public record TextColor(int value) {
    public int getValue() {
        return value;
    }
}
