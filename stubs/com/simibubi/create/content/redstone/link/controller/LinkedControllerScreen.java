// Stand-in for Create's LinkedControllerScreen (stubs/): the controller menu screen with its background and inventory textures.
package com.simibubi.create.content.redstone.link.controller;

import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class LinkedControllerScreen extends AbstractContainerScreen<LinkedControllerMenu> {
    protected AllGuiTextures background = AllGuiTextures.LINKED_CONTROLLER;

    public LinkedControllerScreen(LinkedControllerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        imageWidth = background.getWidth();
        imageHeight = background.getHeight() + 4 + AllGuiTextures.PLAYER_INVENTORY.getHeight();
        super.init();
    }

    protected int getLeftOfCentered(int textureWidth) {
        return (width - textureWidth) / 2;
    }

    protected void renderPlayerInventory(GuiGraphics graphics, int x, int y) {
        AllGuiTextures.PLAYER_INVENTORY.render(graphics, x, y);
    }

    /**
     * Draws only the two textures and the title; Create's screen also shows the controller item
     * and has a confirm button that closes the menu.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        renderPlayerInventory(graphics, getLeftOfCentered(AllGuiTextures.PLAYER_INVENTORY.getWidth()),
                topPos + background.getHeight() + 4);
        background.render(graphics, leftPos, topPos);
        graphics.drawString(font, title, leftPos + 15, topPos + 4, 0x592424, false);
    }
}
