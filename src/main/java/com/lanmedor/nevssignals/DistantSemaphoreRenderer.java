/*
 * Draws a distant semaphore each frame from its block entity and block state. The whole pose is
 * first turned about the block centre into the facing-local frame. Then it draws the post (the
 * stored post material, or a placeholder when that is air), the lamp at full brightness, and the
 * arm about its pivot by the interpolated arm angle, adding at most one lit overlay chosen by that
 * angle. The arm sits inside a nested push/pop, so the spindle drawn after it stays unrotated. The
 * MIRRORED state picks the handed model set and flips the arm's rotation sign.
 */
package com.lanmedor.nevssignals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

// Renders the post, fixed lamp, swinging arm with its lit overlays, and the spindle of a distant semaphore.
public final class DistantSemaphoreRenderer implements BlockEntityRenderer<DistantSemaphoreBlockEntity> {

    /**
     * Each of these paths names a baked partial model that render looks up per block state through
     * renderModel or renderTranslucentModel.
     */
    private static final PartialModel ARM =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_arm"));
    private static final PartialModel YELLOW_LIT =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_yellow_lit"));
    private static final PartialModel GREEN_LIT =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_green_lit"));
    private static final PartialModel FIXED_LAMP =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_fixed_lamp"));
    private static final PartialModel FIXED_SPINDLE =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_fixed_spindle"));
    // Handed variants
    private static final PartialModel ARM_MIRRORED =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_arm_mirrored"));
    private static final PartialModel YELLOW_LIT_MIRRORED =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_yellow_lit_mirrored"));
    private static final PartialModel GREEN_LIT_MIRRORED =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_green_lit_mirrored"));
    private static final PartialModel FIXED_LAMP_MIRRORED =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_fixed_lamp_mirrored"));
    private static final PartialModel FIXED_SPINDLE_MIRRORED =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_fixed_spindle_mirrored"));

    /**
     * Drawn only when the block entity's post material is air, in place of a real post block.
     */
    private static final PartialModel POST_PLACEHOLDER =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_post_placeholder"));

    // Arm pivot in facing-local block-unit coords.
    private static final double PIVOT_X = 8.0 / 16.0;
    /**
     * 12.5/16 = 0.78125 of a block up, and 2.5/16 = 0.15625 in from the local north edge, the
     * point the Z-axis rotation turns about.
     */
    private static final double PIVOT_Y = 12.5 / 16.0;
    private static final double PIVOT_Z = 2.5 / 16.0;

    public static void initModels() {

    }

    /**
     * Passed to SemaphorePostRenderer so the post can be drawn from an arbitrary block material.
     */
    private final BlockRenderDispatcher blockRenderer;

    public DistantSemaphoreRenderer(BlockEntityRendererProvider.Context context) {
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    // Draw post and lamp, then arm and lights about the pivot, then the fixed spindle.
    @Override
    public void render(DistantSemaphoreBlockEntity signal, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {

        var state = signal.getBlockState();
        Direction facing = state.getValue(DistantSemaphoreBlock.FACING);
        // Rotate into the facing-local frame.
        float yRot = switch (facing) {
            // Models are authored facing NORTH (0°); EAST needs 270° about +Y to turn that frame
            // onto it.
            case EAST -> 270f;
            case SOUTH -> 180f;
            case WEST -> 90f;
            default -> 0f;
        };

        // Sampled with partialTick so the arm moves smoothly between ticks; the same value drives
        // the lit-overlay choice below.
        float angle = signal.getArmAngle(partialTick);
        poseStack.pushPose();
        // Translate, rotate, translate back turns the model about the block centre (0.5, 0.5)
        // rather than the corner, so it stays in its own cell.
        poseStack.translate(0.5, 0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(yRot));
        poseStack.translate(-0.5, 0, -0.5);

        boolean mirrored = state.getValue(DistantSemaphoreBlock.MIRRORED);
        if (signal.getPostMaterial().isAir()) {
            renderModel(POST_PLACEHOLDER, state, poseStack, buffer, packedLight);
        } else {
            SemaphorePostRenderer.render(blockRenderer, signal.getPostMaterial(),
                    poseStack, buffer, packedLight, packedOverlay);
        }
        // The lamp is given FULL_BRIGHT instead of packedLight, so it stays lit in darkness.
        renderModel(mirrored ? FIXED_LAMP_MIRRORED : FIXED_LAMP, state, poseStack, buffer, LightTexture.FULL_BRIGHT);

        // Arm and lit overlays rotating about pivot. Mirror negates zRot.
        poseStack.pushPose();
        // Same translate-rotate-untranslate pattern, but about the arm pivot; without it the arm
        // would swing about the block corner.
        poseStack.translate(PIVOT_X, PIVOT_Y, PIVOT_Z);
        // For a mirrored signal an angle of -45 becomes +45, so the handed arm drops to the other
        // side.
        poseStack.mulPose(Axis.ZP.rotationDegrees(mirrored ? -angle : angle));
        poseStack.translate(-PIVOT_X, -PIVOT_Y, -PIVOT_Z);
        renderTranslucentModel(mirrored ? ARM_MIRRORED : ARM, state, poseStack, buffer, packedLight);
        // Light visibility follows the current arm angle: yellow while the arm is near 0,
        // green once it has dropped close to -45.
        if (angle > -4f) {
            renderTranslucentModel(mirrored ? YELLOW_LIT_MIRRORED : YELLOW_LIT, state, poseStack, buffer, LightTexture.FULL_BRIGHT);
        } else if (angle < -41f) {
            renderTranslucentModel(mirrored ? GREEN_LIT_MIRRORED : GREEN_LIT, state, poseStack, buffer, LightTexture.FULL_BRIGHT);
        }
        // Popping here before the spindle keeps it out of the arm rotation while it is still in
        // the facing frame.
        poseStack.popPose();

        renderModel(mirrored ? FIXED_SPINDLE_MIRRORED : FIXED_SPINDLE, state, poseStack, buffer, packedLight);

        // Matches the first pushPose so the caller's stack is left as it was given.
        poseStack.popPose();
    }

    private static void renderModel(PartialModel model, BlockState state,
                                    PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Builds the partial model's buffer for this block state and overrides its light with the
        // given value, then emits it into the solid layer.
        SuperByteBuffer data = CachedBuffers.partial(model, state).light(light);
        data.renderInto(poseStack, buffer.getBuffer(RenderType.solid()));
    }

    // Translucent variant for the arm and lit overlays.
    private static void renderTranslucentModel(PartialModel model, BlockState state,
                                    PoseStack poseStack, MultiBufferSource buffer, int light) {
        SuperByteBuffer data = CachedBuffers.partial(model, state).light(light);
        // Same as renderModel but into the translucent layer, so transparent parts of the arm and
        // overlays blend.
        data.renderInto(poseStack, buffer.getBuffer(RenderType.translucent()));
    }

    // Keep drawing even when the block itself is off-screen.
    @Override
    public boolean shouldRenderOffScreen(DistantSemaphoreBlockEntity blockEntity) {
        return true;
    }
}
