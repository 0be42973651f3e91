// Stand-in for NeoForge's RegisterMenuScreensEvent (stubs/): mod-bus event binding menu types to screen factories in MenuScreens.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    /**
     * Takes a plain factory rather than MenuScreens.ScreenConstructor: javac cannot type an
     * implicit lambda against that interface's intersection-bounded screen parameter.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <M extends AbstractContainerMenu> void register(MenuType<? extends M> menuType, ScreenFactory<M> factory) {
        MenuScreens.ScreenConstructor constructor = (menu, inventory, title) -> factory.create((M) menu, inventory, title);
        MenuScreens.register((MenuType) menuType, constructor);
    }

    @FunctionalInterface
    public interface ScreenFactory<M extends AbstractContainerMenu> {
        Screen create(M menu, Inventory inventory, Component title);
    }
}
