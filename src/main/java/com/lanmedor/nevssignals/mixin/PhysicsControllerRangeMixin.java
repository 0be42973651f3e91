/*
 * Overrides Create's static lectern range check at positions holding a
 * PhysicsTrainControllerBlockEntity, and answers with the cab's own isPlayerInControlRange. Any
 * other block entity, or none, leaves the original check to run.
 */
package com.lanmedor.nevssignals.mixin;

import com.lanmedor.nevssignals.PhysicsTrainControllerBlockEntity;
import com.simibubi.create.content.redstone.link.controller.LecternControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Physics-train cabs decide for themselves whether a player is within control range.
@Mixin(value = LecternControllerBlockEntity.class, remap = false)
public abstract class PhysicsControllerRangeMixin {

    @Inject(method = "playerInRange", at = @At("HEAD"), cancellable = true)
    private static void nevs$cabReach(Player player, Level level, BlockPos pos,
            CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value cancels Create's distance test, so the cab's rule is the only
        // one applied at cab positions.
        if (level.getBlockEntity(pos)instanceof PhysicsTrainControllerBlockEntity cab)
            cir.setReturnValue(cab.isPlayerInControlRange(player));
    }
}
