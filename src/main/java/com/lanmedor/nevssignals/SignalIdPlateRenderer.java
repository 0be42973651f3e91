/*
 * Draws a plate's label text on its front face each frame on the client. The pose is moved to the
 * block centre and turned to the plate's facing. It is then pushed out to the plate face, further
 * for the post-mount variant. Last it is flipped and scaled into font units, and text wider than
 * the plate is shrunk.
 */
package com.lanmedor.nevssignals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

public final class SignalIdPlateRenderer implements BlockEntityRenderer<SignalIdPlateBlockEntity> {
    private final Font font;

    public SignalIdPlateRenderer(final BlockEntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    @Override
    public void render(
            final SignalIdPlateBlockEntity plate,
            final float partialTick,
            final PoseStack pose,
            final MultiBufferSource buffers,
            final int light,
            final int overlay
    ) {
        final String text = plate.getText();
        // Blank text leaves the pose stack untouched, so no push and pop are needed.
        if (text == null || text.isBlank()) {
            return;
        }

        final Direction facing = plate.getBlockState().getValue(SignalIdPlateBlock.FACING);

        pose.pushPose();
        pose.translate(0.5D, 0.44D, 0.5D);
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        final boolean postMount = plate.getBlockState().is(NevsSignals.SIGNAL_ID_PLATE_POST_MOUNT.get());
        // The post-mount plate's face sits 0.4375 blocks from the centre, the wall plate's 0.3125.
        // The extra 0.01 lifts the text just off the face plane.
        final double faceZ = postMount ? -0.4375D : -0.3125D;
        pose.translate(0.0D, 0.0D, faceZ + 0.01D);
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        // One font unit becomes 0.0125 of a block. Negating X and Y turns the font's
        // downward-growing Y axis the right way up.
        pose.scale(-0.0125F, -0.0125F, 0.0125F);

        // Shrink long labels so they fit on the plate; text stays centred in local coordinates.
        float width = this.font.width(text);
        // Text up to 72 units, about 0.9 of a block, is drawn at full size. A 144-unit label gets
        // a shrink of 0.5. The x offset of -width/2 is scaled along with the text, so the label
        // stays centred.
        final float targetWidth = 72.0F;
        if (width > targetWidth) {
            final float shrink = targetWidth / width;
            pose.scale(shrink, shrink, 1.0F);
        }

        // Drawn in opaque white with no shadow and no background (the 0), using the block's packed
        // light. The -4 raises the text to sit about centred on the anchor.
        this.font.drawInBatch(
                text,
                -width / 2.0F,
                -4.0F,
                0xFFFFFFFF,
                false,
                pose.last().pose(),
                buffers,
                Font.DisplayMode.NORMAL,
                0,
                light
        );
        pose.popPose();
    }
}
