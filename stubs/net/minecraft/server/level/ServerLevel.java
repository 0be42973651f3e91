// Stand-in for Minecraft's ServerLevel (stubs/): a server-side level of a MinecraftServer that mirrors block
// changes and block entity update tags into its client level when one is attached.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** The client's copy of this level, or null when no client has joined. */
    public ClientLevel clientMirror;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> players() { return (List<ServerPlayer>) super.players(); }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (clientMirror != null) mirror(clientMirror, pos, false);
    }

    /** Copies every block and block entity of this level into {@code client}, as sending the chunks would. */
    public void sendAllTo(ClientLevel client) {
        for (BlockPos pos : List.copyOf(blocks.keySet())) mirror(client, pos, true);
    }

    private void mirror(ClientLevel client, BlockPos pos, boolean chunkLoad) {
        client.setBlock(pos, getBlockState(pos), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        BlockEntity be = getBlockEntity(pos), clientBe = client.getBlockEntity(pos);
        if (be == null || clientBe == null) return;
        if (!chunkLoad && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            clientBe.onDataPacket(new Connection(), packet, client.registryAccess());
        } else {
            clientBe.handleUpdateTag(be.getUpdateTag(registryAccess()), client.registryAccess());
        }
    }
}
