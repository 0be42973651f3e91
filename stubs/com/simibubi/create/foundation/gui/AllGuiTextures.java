// Stand-in for Create's AllGuiTextures (stubs/): GUI texture regions that draw themselves through GuiGraphics.blit.
package com.simibubi.create.foundation.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public enum AllGuiTextures {
    PLAYER_INVENTORY("player_inventory", 0, 0, 176, 108),
    LINKED_CONTROLLER("curiosities", 0, 0, 179, 109),
    TRAIN_PROMPT_L("widgets", 8, 209, 3, 16),
    TRAIN_PROMPT_R("widgets", 11, 209, 3, 16),
    TRAIN_PROMPT("widgets", 0, 230, 256, 16);

    public final ResourceLocation location;
    private final int startX, startY, width, height;

    AllGuiTextures(String file, int startX, int startY, int width, int height) {
        this.location = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/" + file + ".png");
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void render(GuiGraphics graphics, int x, int y) {
        graphics.blit(location, x, y, startX, startY, width, height);
    }
}
