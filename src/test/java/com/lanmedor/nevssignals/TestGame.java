package com.lanmedor.nevssignals;

import com.crystaelix.simurail.Simurail;
import com.railwayteam.railways.Railways;
import com.simibubi.create.Create;
import dev.ryanhcode.sable.Sable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * A fresh server with one player, on the mod loaded once per JVM as the example start loads it.
 */
final class TestGame {
    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;

    TestGame() {
        load();
        server = new MinecraftServer();
        level = server.overworld();
        player = new ServerPlayer(level, "tester");
        player.setPos(0.5D, 64.0D, 0.5D);
    }

    static void load() {
        ModLoader.load(Dist.CLIENT, Create.class, Railways.class, Simurail.class, Sable.class, NevsSignals.class, NevsSignalsClient.class);
    }

    /** Puts a fresh stack of the item in the player's main hand; null empties it. */
    ItemStack hold(Item item) {
        ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Right-clicks the face of the block at pos through the server's right-click path. */
    InteractionResult use(BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5D, face.getStepY() * 0.5D, face.getStepZ() * 0.5D), face, pos, false);
        return ServerPlayerGameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    /** Places the item against the given face of the block at support, as a player's click does. */
    InteractionResult place(Item item, BlockPos support, Direction face) {
        hold(item);
        return use(support, face);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    /** Connects the client mirror as this player. */
    LocalPlayer joinClient() {
        return Minecraft.getInstance().join(player);
    }
}
