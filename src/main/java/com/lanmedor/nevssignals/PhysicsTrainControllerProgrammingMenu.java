package com.lanmedor.nevssignals;

import com.simibubi.create.content.redstone.link.controller.LinkedControllerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Programming menu for the controller item stored in a physics train controller block. Only the
 * server copy is bound to the block entity; the client copy holds null.
 */
public final class PhysicsTrainControllerProgrammingMenu extends LinkedControllerMenu {
	private final PhysicsTrainControllerBlockEntity controller;
	private final BlockPos controllerPos;

	// Client-side constructor; the controller position follows the controller item in the buffer.
	public PhysicsTrainControllerProgrammingMenu(int id, Inventory inventory, RegistryFriendlyByteBuf extraData) {
		super(NevsSignals.PHYSICS_TRAIN_CONTROLLER_MENU.get(), id, inventory, extraData);
		this.controller = null;
		// The buffer must list the controller item first and then the position, because super
		// reads the item before this line runs.
		this.controllerPos = extraData.readBlockPos();
	}

	// Server-side menu constructor bound to the actual controller block entity instance.
	public PhysicsTrainControllerProgrammingMenu(int id, Inventory inventory, PhysicsTrainControllerBlockEntity controller) {
		super(NevsSignals.PHYSICS_TRAIN_CONTROLLER_MENU.get(), id, inventory, controller.getController());
		this.controller = controller;
		this.controllerPos = controller.getBlockPos();
	}

	@Override
	protected void saveData(ItemStack controllerItem) {
		// super writes the menu contents to the stack first, so the block entity receives the
		// updated item.
		super.saveData(controllerItem);
		// Copy the programmed item back to the controller block entity.
		if (controller != null) {
			controller.setProgrammedController(controllerItem);
		}
	}

	@SuppressWarnings("unused")
	protected boolean isInSlot(int index) {
		// No slot is treated as the controller's slot.
		return false;
	}

	/**
	 * The client copy stays open. The server copy closes when the block entity is removed, the
	 * player is in another level, or the player is more than 8 blocks (64 squared) from the
	 * projected centre.
	 */
	@Override
	public boolean stillValid(Player player) {
		if (controller == null) {
			return true;
		}

		// Measure the distance to the controller's projected world position.
		return !controller.isRemoved()
			&& controller.getLevel() == player.level()
			&& player.distanceToSqr(
				SablePhysicsBridge.project(player.level(), controllerPos.getCenter())
			) <= 64;
	}
}
