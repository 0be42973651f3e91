// Stand-in for Minecraft's ServerPlayer (stubs/): a player in a server level that runs commands and opens menus.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    /** Called with the client copy of every menu this player opens; H3's client may hook it to open the screen. */
    public static BiConsumer<ServerPlayer, AbstractContainerMenu> clientMenuOpened = (player, menu) -> {
    };
    /** The client copy of the open menu, built by the menu type's factory from the buffer the server wrote. */
    public AbstractContainerMenu clientMenu;
    public int permissionLevel;
    private int containerCounter;

    /** Joins the level, so it is listed by level.players(). */
    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        level.addFreshEntity(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public MinecraftServer getServer() {
        return serverLevel().getServer();
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), serverLevel(), this, permissionLevel);
    }

    /**
     * Builds the server menu from the provider, writes the extra data into a buffer and lets the
     * menu type's factory build the client copy from that buffer.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(level.registryAccess());
        extraData.accept(buffer);
        containerMenu = menu;
        clientMenu = menu.getType().create(containerCounter, getInventory(), buffer);
        clientMenuOpened.accept(this, clientMenu);
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        clientMenu = null;
    }
}
