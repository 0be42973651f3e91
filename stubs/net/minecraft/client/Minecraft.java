// Stand-in for Minecraft's client (stubs/): a windowless singleton holding the client level, player, screen and font.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public final Options options = new Options();
    private final Window window = new Window();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public MultiPlayerGameMode gameMode;

    private Minecraft() {
        // A menu opened for the joined server player shows its registered screen here.
        ServerPlayer.clientMenuOpened = (serverPlayer, menu) -> {
            if (player != null && player.serverPlayer == serverPlayer) openMenuScreen(menu);
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openMenuScreen(AbstractContainerMenu menu) {
        MenuScreens.ScreenConstructor constructor = MenuScreens.getConstructor(menu.getType());
        if (constructor != null) setScreen(constructor.create(menu, player.getInventory(), Component.empty()));
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Connects this client as the given server player: the player's level gets a client mirror
     * (ServerLevel.clientMirror) and a LocalPlayer mirroring the player is created.
     */
    public LocalPlayer join(ServerPlayer serverPlayer) {
        ServerLevel serverLevel = serverPlayer.serverLevel();
        if (serverLevel.clientMirror == null) serverLevel.clientMirror = new ClientLevel(serverLevel);
        level = serverLevel.clientMirror;
        player = new LocalPlayer(level, serverPlayer, new ClientPacketListener(serverPlayer));
        gameMode = new MultiPlayerGameMode();
        screen = null;
        return player;
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** Shows the screen (null closes): it is laid out at the window's scaled size and init runs. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick: ClientTickEvent.Pre, the player's sync, the client level, the screen, ClientTickEvent.Post. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) player.sync();
        if (level != null) level.tick();
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
