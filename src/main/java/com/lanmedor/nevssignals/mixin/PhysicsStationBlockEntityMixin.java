/*
 * Adds a physics-train presence flag to Create station block entities. The server recomputes the
 * flag at the end of each tick and sends changes to clients in client-packet NBT. On the client,
 * the flag makes the station's tick logic behave as if a train were present. Other code reads the
 * flag through PhysicsStationPresence, including the station block's comparator mixin.
 */
package com.lanmedor.nevssignals.mixin;

import com.lanmedor.nevssignals.PhysicsStationAssist;
import com.lanmedor.nevssignals.PhysicsStationPresence;
import com.simibubi.create.content.trains.station.StationBlockEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Thin wiring only — the actual presence check lives in PhysicsStationAssist.
@Mixin(value = StationBlockEntity.class, remap = false)
public abstract class PhysicsStationBlockEntityMixin implements PhysicsStationPresence {

    @Shadow
    boolean trainPresent;

    /**
     * On the server this holds the last tick's result; on the client it is only ever set from a
     * client packet.
     */
    @Unique
    private boolean nevs$physicsPresent;

    @Override
    public boolean nevs$physicsTrainPresent() {
        return nevs$physicsPresent;
    }

    // Re-evaluate physics-train presence on every server-side station tick.
    @Inject(method = "tick", at = @At("TAIL"))
    private void nevs$refreshPresence(CallbackInfo ci) {
        StationBlockEntity station = (StationBlockEntity)(Object) this;
        Level level = station.getLevel();
        if (level == null || level.isClientSide)
            return;
        // A station that is assembling never counts as having a physics train present.
        boolean now = !station.isAssembling() && PhysicsStationAssist.present(station);
        // Only a change triggers notifyUpdate and the neighbour update, so a steady state sends no
        // sync.
        if (now == nevs$physicsPresent)
            return;
        nevs$physicsPresent = now;
        station.notifyUpdate();
        // Let comparators reading this station pick up the change.
        level.updateNeighbourForOutputSignal(station.getBlockPos(), station.getBlockState().getBlock());
    }

    // On the client, a present physics train also counts as a present train for the tick logic.
    @Redirect(method = "tick", at = @At(value = "FIELD",
            opcode = 0xB4, // GETFIELD
            target = "Lcom/simibubi/create/content/trains/station/StationBlockEntity;trainPresent:Z"))
    private boolean nevs$animateArrival(StationBlockEntity station) {
        // Parsed as trainPresent || (client && physics flag), so on the server the original field
        // value is returned unchanged.
        return trainPresent || station.getLevel() != null && station.getLevel().isClientSide
            && nevs$physicsPresent;
    }

    @Inject(method = "write", at = @At("TAIL"))
    private void nevs$writePresence(CompoundTag tag, HolderLookup.Provider registries,
            boolean clientPacket, CallbackInfo ci) {
        if (clientPacket)
            tag.putBoolean("NevsPhysicsTrainPresent", nevs$physicsPresent);
    }

    @Inject(method = "read", at = @At("TAIL"))
    private void nevs$readPresence(CompoundTag tag, HolderLookup.Provider registries,
            boolean clientPacket, CallbackInfo ci) {
        // A non-packet load such as a save file yields false; the next server tick recomputes the
        // flag and resyncs it if it differs.
        nevs$physicsPresent = clientPacket && tag.getBoolean("NevsPhysicsTrainPresent");
    }
}
