/*
 * Intercepts Create's linked-controller input packet when it is handled at a lectern, and passes
 * the button list and press flag to a PhysicsTrainControllerBlockEntity cab. The injection runs at
 * the head and never cancels, so Create's own lectern handling still runs afterwards.
 */
package com.lanmedor.nevssignals.mixin;

import com.lanmedor.nevssignals.PhysicsTrainControllerBlockEntity;
import com.simibubi.create.content.redstone.link.controller.LecternControllerBlockEntity;
import com.simibubi.create.content.redstone.link.controller.LinkedControllerInputPacket;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Forwards the packet's button input to a physics-train cab when the sending player is using it.
@Mixin(value = LinkedControllerInputPacket.class, remap = false)
public abstract class PhysicsControllerInputMixin {

    @Shadow
    @Final
    private List<Integer> activatedButtons;

    @Shadow
    @Final
    private boolean press;

    @Inject(method = "handleLectern", at = @At("HEAD"), remap = false)
    private void nevs$captureCabInput(ServerPlayer player, LecternControllerBlockEntity lectern,
            CallbackInfo ci) {
        // Spectators and ordinary lecterns fall through untouched, because the pattern match binds
        // a cab only for physics-train controllers.
        if (player.isSpectator() || !(lectern instanceof PhysicsTrainControllerBlockEntity cab))
            return;
        // Input from a player who is not the cab's current user is ignored.
        if (!cab.isUsedBy(player))
            return;
        cab.receiveInput(activatedButtons, press);
    }
}
