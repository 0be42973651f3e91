// Stand-in for Minecraft's LocalPlayer (stubs/): the client's view of a server player. Items, inventory and
// abilities are the server player's; position, facing and sneaking written here go to both, sync() reads them back.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * getInventory and getItemInHand return the server player's own objects, so a stack changed here
 * changes the server state at once, with no packet or tick in between as in Minecraft.
 * setItemInHand skips the client-side Player.
 */
public class LocalPlayer extends Player {
    public final ServerPlayer serverPlayer;
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer, ClientPacketListener connection) {
        super(level, serverPlayer.getScoreboardName());
        this.serverPlayer = serverPlayer;
        this.connection = connection;
        sync();
    }

    /** Copies the server player's position, facing and sneaking to this player. */
    public void sync() {
        super.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        super.setYRot(serverPlayer.getYRot());
        super.setXRot(serverPlayer.getXRot());
        super.setShiftKeyDown(serverPlayer.isShiftKeyDown());
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        serverPlayer.setPos(x, y, z);
    }

    @Override
    public void setYRot(float yRot) {
        super.setYRot(yRot);
        serverPlayer.setYRot(yRot);
    }

    @Override
    public void setXRot(float xRot) {
        super.setXRot(xRot);
        serverPlayer.setXRot(xRot);
    }

    @Override
    public void setShiftKeyDown(boolean down) {
        super.setShiftKeyDown(down);
        serverPlayer.setShiftKeyDown(down);
    }

    @Override
    public UUID getUUID() {
        return serverPlayer.getUUID();
    }

    @Override
    public Inventory getInventory() {
        return serverPlayer.getInventory();
    }

    @Override
    public Abilities getAbilities() {
        return serverPlayer.getAbilities();
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return serverPlayer.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        serverPlayer.setItemInHand(hand, stack);
    }
}
