/*
 * Draws a marker's value and a fixed "CAR STOP" label as text on the marker. Each string gets its
 * own pose: centred in the block, turned to the block's facing, shifted sideways and toward the
 * face, flipped and scaled. It is then shrunk to fit if it is wider than its limit.
 */
package com.lanmedor.nevssignals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public final class CarStopMarkerRenderer implements BlockEntityRenderer<CarStopMarkerBlockEntity> {
    private final Font font;

    public CarStopMarkerRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(CarStopMarkerBlockEntity marker, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Direction facing = marker.getBlockState().getValue(CarStopMarkerBlock.FACING);
        // Wall markers place text at -0.365 along the facing axis; every other marker block uses
        // 0.1975.
        double faceOffset = marker.getBlockState().getBlock() instanceof CarStopMarkerWallBlock ? -0.365 : 0.1975;
        // Only the side block shifts text sideways, by 0.125 one way or the other depending on
        // LEFT.
        double sideOffset = marker.getBlockState().getBlock() instanceof CarStopMarkerSideBlock
                ? marker.getBlockState().getValue(CarStopMarkerSideBlock.LEFT) ? 0.125 : -0.125
                : 0.0;

        // The value is drawn higher and at over three times the label's scale, with a width limit
        // of 22 font units against the label's 42.
        draw(marker.getValue(), 0.730, 0.032F, 22.0F, sideOffset, faceOffset, facing, pose, buffers, light);
        draw("CAR STOP", 0.530, 0.010F, 42.0F, sideOffset, faceOffset, facing, pose, buffers, light);
    }

    private void draw(String text, double y, float scale, float maxWidth, double sideOffset, double faceOffset, Direction facing, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        pose.translate(0.5, y, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        pose.translate(sideOffset, 0.0, faceOffset);
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));

        // The negative x and y scale flip the glyphs, because font coordinates run with y pointing
        // down.
        pose.scale(-scale, -scale, scale);
        float width = font.width(text);
        // Example: text 44 units wide with a limit of 22 gives fit 0.5. The x origin -width/2
        // still uses the unscaled width, because fit is applied to the pose.
        if (width > maxWidth) {
            float fit = maxWidth / width;
            pose.scale(fit, fit, 1.0F);
        }

        // A y of -4 moves the text up about half a line so it is centred on the chosen height.
        font.drawInBatch(text, -width / 2.0F, -4.0F, 0xFFFFFFFF, false, pose.last().pose(), buffers, Font.DisplayMode.NORMAL, 0, light);
        pose.popPose();
    }
}
