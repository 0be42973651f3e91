/*
 * Extends Create's linked-controller screen to draw the player inventory below the background
 * panel, the title in a dark red colour, and a fivefold-scaled preview of the physics train
 * controller item. The per-tick hook is deliberately left empty.
 */
package com.lanmedor.nevssignals;

import com.simibubi.create.content.redstone.link.controller.LinkedControllerMenu;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerScreen;
import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.createmod.catnip.gui.element.GuiGameElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class PhysicsTrainControllerScreen extends LinkedControllerScreen {
	public PhysicsTrainControllerScreen(LinkedControllerMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		// Player inventory below the background, then the title and a large controller item preview.
		int invLeft = this.getLeftOfCentered(AllGuiTextures.PLAYER_INVENTORY.getWidth());
		// The inventory sits 4 pixels below the panel's bottom edge and is centred horizontally by
		// its texture width.
		this.renderPlayerInventory(graphics, invLeft, this.topPos + this.background.getHeight() + 4);
		this.background.render(graphics, this.leftPos, this.topPos);
		graphics.drawString(this.font, this.title, this.leftPos + 15, this.topPos + 4, 0x592424, false);

		GuiGameElement.GuiRenderBuilder builder = GuiGameElement.of(
			new ItemStack(NevsSignals.PHYSICS_TRAIN_CONTROLLER_ITEM.get())
		);
		// The preview is anchored near the panel's lower right corner with a z of -200, then
		// enlarged five times on the next line.
		builder.at(this.leftPos + this.background.getWidth() - 4, this.topPos + this.background.getHeight() - 56, -200.0F);
		builder.scale(5.0);
		builder.render(graphics);
	}

	@Override
	protected void containerTick() {
		// No per-tick behaviour.
	}
}
