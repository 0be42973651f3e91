// Stand-in for Mojang's Window (stubs/): no window opens; only a fixed scaled GUI size.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiScaledWidth = 427, guiScaledHeight = 240;

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
