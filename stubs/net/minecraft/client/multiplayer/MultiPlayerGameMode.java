// Stand-in for Minecraft's MultiPlayerGameMode (stubs/): the client's right-click on a block.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class MultiPlayerGameMode {
    /**
     * Posts RightClickBlock for the client player in the client level; a cancel returns its result.
     * Otherwise the server player uses the item on the block in the server level.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        player.sync();
        PlayerInteractEvent.RightClickBlock event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        ServerPlayer server = player.serverPlayer;
        return ServerPlayerGameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
    }
}
