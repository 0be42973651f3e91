/*
 * Draws the displayed speed as text on the face of a speed board. Each board variant, full-size or
 * compact and limit or warning, gets its own text height and scale, and full-size diverging boards
 * draw nothing. The pose is moved to the block centre, turned by the block's FACING, pushed out
 * towards the face and scaled down. Text wider than the variant's limit is scaled down further so
 * it fits.
 */
package com.lanmedor.nevssignals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public final class SpeedBoardRenderer implements BlockEntityRenderer<SpeedBoardBlockEntity> {
    private final Font font;

    public SpeedBoardRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(SpeedBoardBlockEntity board, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // A block that is not a SpeedBoardBlock is treated as a full-size limit board.
        SpeedBoardBlock speedBoard = board.getBlockState().getBlock() instanceof SpeedBoardBlock block ? block : null;
        boolean warning = speedBoard != null && speedBoard.isWarning();
        boolean compact = speedBoard != null && speedBoard.isCompact();
        if (speedBoard != null && speedBoard.isDiverging() && !compact) {
            // Full-size diverging boards show no number.
            return;
        }
        String text = Integer.toString(board.getDisplayedSpeed());
        Direction facing = board.getBlockState().getValue(SpeedBoardBlock.FACING);

        pose.pushPose();
        // Place the text on the board face, height and size depending on the board variant.
        double textY = compact ? warning ? 0.48 : 0.35 : warning ? 0.73 : 0.57;
        pose.translate(0.5, textY, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        pose.translate(0.0, 0.0, 0.1895);
        // Flip the text so the digits do not read mirrored.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        // Scale turns font pixels into block units; negative X and Y make font coordinates, whose
        // Y grows downward, draw upright.
        float textScale = compact ? warning ? 0.021F : 0.028F : warning ? 0.030F : 0.040F;
        pose.scale(-textScale, -textScale, textScale);

        float width = font.width(text);
        float maxWidth = compact ? 18.0F : 20.0F;
        // Widths are in font units before scaling; e.g. text 30 wide on a full board (limit 20) is
        // scaled by 20/30, about 0.67, to fit.
        if (width > maxWidth) {
            float scale = maxWidth / width;
            pose.scale(scale, scale, 1.0F);
        }

        // Drawing at -width/2 centres the text, and -4 roughly centres a line vertically; the
        // scale-down is on the pose, so the unscaled width is still correct here.
        font.drawInBatch(text, -width / 2.0F, -4.0F, 0xff111111, false,
            pose.last().pose(), buffers, Font.DisplayMode.POLYGON_OFFSET, 0, light);
        pose.popPose();
    }
}
