/*
 * Draws a controller block entity as Create's train-controls cover plus two lever models, all
 * turned to match the block's horizontal facing. The outer pose push rotates the whole model about
 * the block centre. Each lever then gets its own nested push, so its hinge transforms do not leak
 * into the next lever or the cover. Lever angles come from the block entity's drive and steering
 * animation values at the current partial tick, so the levers move smoothly between ticks.
 */
package com.lanmedor.nevssignals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.AllPartialModels;

import net.createmod.catnip.math.AngleHelper;
import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders a Create-style controller desk cover with its drive and steering levers.
 */
public final class PhysicsTrainControllerRenderer implements BlockEntityRenderer<PhysicsTrainControllerBlockEntity> {
    public PhysicsTrainControllerRenderer(BlockEntityRendererProvider.Context context) {
    }

    public static void initModels() {
    }

    @Override
    public void render(
        PhysicsTrainControllerBlockEntity controller, float partialTick, PoseStack pose,
        MultiBufferSource buffers, int light, int overlay
    ) {
        BlockState state = controller.getBlockState();
        Direction facing = state.getValue(PhysicsTrainControllerBlock.FACING);
        // Adds a half turn to the facing's horizontal angle before rotating the models about the
        // block centre.
        float rotation = 180.0F + AngleHelper.horizontalAngle(facing);

        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(rotation));
        pose.translate(-0.5, -0.5, -0.5);

        CachedBuffers.partial(AllPartialModels.TRAIN_CONTROLS_COVER, state)
            .light(light)
            .renderInto(pose, buffers.getBuffer(RenderType.cutoutMipped()));

        for (int lever = 0; lever < 2; lever++) {
            // Lever 0 follows the drive animation at 45 degrees per unit, and lever 1 follows
            // steering at 15 degrees per unit; for example, a drive value of 1.0 gives 45, which
            // makes the first hinge rotation zero.
            float angle = lever == 0
                ? controller.getDriveAnimation(partialTick) * 45.0F
                : controller.getSteeringAnimation(partialTick) * 15.0F;

            pose.pushPose();
            pose.translate(0.5, 0.75, 0.75);
            // Rotating by angle minus 45, shifting along the lever, then rotating back by 45 gives
            // a net tilt of the animation angle about X, applied around an offset pivot.
            pose.mulPose(Axis.XP.rotationDegrees(angle - 45.0F));
            pose.translate(0.0, -0.15, 0.0);
            pose.mulPose(Axis.XP.rotationDegrees(45.0F));
            // The second lever is shifted 0.375 blocks sideways so the two levers stand side by
            // side.
            pose.translate(-0.5 + (lever == 1 ? 0.375 : 0.0), -0.875, -0.6875);

            CachedBuffers.partial(AllPartialModels.TRAIN_CONTROLS_LEVER, state)
                .light(light)
                .renderInto(pose, buffers.getBuffer(RenderType.solid()));
            pose.popPose();
        }

        pose.popPose();
    }
}
