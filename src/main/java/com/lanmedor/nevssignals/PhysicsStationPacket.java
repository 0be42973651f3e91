/*
 * Carries the position of a controller block from client to server under protocol version "1". The
 * handler runs on the main thread through enqueueWork. It looks up the block entity at that
 * position and checks that the sender is not a spectator, is using that controller and is within
 * its control range, then asks the controller's assistant to toggle.
 */
package com.lanmedor.nevssignals;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Requests that the server toggle the active physics train's station assistance. */
public record PhysicsStationPacket(BlockPos pos) implements CustomPacketPayload {
    public static final Type<PhysicsStationPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("nevs_signals", "station_toggle"));
    /**
     * The payload encodes only the block position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PhysicsStationPacket> CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, PhysicsStationPacket::pos,
                    PhysicsStationPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToServer(TYPE, CODEC,
                (packet, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    Level level = player.level();
                    // Ignore packets naming an unloaded or foreign controller.
                    if (player.isSpectator() || !level.hasChunkAt(packet.pos())
                            || !(level.getBlockEntity(packet.pos()) instanceof PhysicsTrainControllerBlockEntity cab)
                            || !cab.isUsedBy(player) || !cab.isPlayerInControlRange(player))
                        return;
                    // toggle() also debounces presses within five game ticks of each other.
                    cab.stationAssist.toggle(player);
                }));
    }
}
