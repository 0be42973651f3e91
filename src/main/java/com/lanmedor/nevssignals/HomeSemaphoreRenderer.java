/*
 * Draws a semaphore each frame from its block entity: the post, a fixed lamp, the arm swung to the
 * interpolated angle around a pivot, a lit lens chosen from that angle, and a fixed spindle. The
 * whole model is first turned about the block centre to match FACING. The MIRRORED property picks
 * the mirrored models and flips the swing direction. A set next signal switches the arm and lenses
 * to the distant variants. Opaque parts go to the solid buffer, and the arm and lenses go to the
 * translucent one.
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

public final class HomeSemaphoreRenderer implements BlockEntityRenderer<HomeSemaphoreBlockEntity> {
    /**
     * Baked partial models looked up by resource id; each mirrored field is the counterpart used
     * when MIRRORED is true.
     */
    private static final PartialModel ARM = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_home_arm"));
    private static final PartialModel RED_LIT = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_home_red_lit"));
    private static final PartialModel GREEN_LIT = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_home_green_lit"));
    private static final PartialModel FIXED_LAMP = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_home_fixed_lamp"));
    private static final PartialModel FIXED_SPINDLE = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_home_fixed_spindle"));
    private static final PartialModel ARM_MIRRORED = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_home_arm_mirrored"));
    private static final PartialModel RED_LIT_MIRRORED = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_home_red_lit_mirrored"));
    private static final PartialModel GREEN_LIT_MIRRORED = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_home_green_lit_mirrored"));
    private static final PartialModel DISTANT_ARM = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_arm"));
    private static final PartialModel DISTANT_YELLOW_LIT = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_yellow_lit"));
    private static final PartialModel DISTANT_GREEN_LIT = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_green_lit"));
    private static final PartialModel DISTANT_ARM_MIRRORED = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_arm_mirrored"));
    private static final PartialModel DISTANT_YELLOW_LIT_MIRRORED = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_yellow_lit_mirrored"));
    private static final PartialModel DISTANT_GREEN_LIT_MIRRORED = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_distant_green_lit_mirrored"));
    private static final PartialModel FIXED_LAMP_MIRRORED = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_fixed_lamp_mirrored"));
    private static final PartialModel FIXED_SPINDLE_MIRRORED = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_fixed_spindle_mirrored"));
    private static final PartialModel POST_PLACEHOLDER = PartialModel.of(ResourceLocation.parse("nevs_signals:block/semaphore_post_placeholder"));
    /**
     * Arm pivot in block units in the unrotated frame: x 0.5, y 25/32 = 0.78125, z 5/32 = 0.15625.
     */
    private static final double PIVOT_X = 0.5D;
    private static final double PIVOT_Y = 25.0D / 32.0D;
    private static final double PIVOT_Z = 5.0D / 32.0D;

    /**
     * Used only to draw a real post material through SemaphorePostRenderer.
     */
    private final BlockRenderDispatcher blockRenderer;

    public static void initModels() {
    }

    public HomeSemaphoreRenderer(BlockEntityRendererProvider.Context context) {
        blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(
            HomeSemaphoreBlockEntity semaphore,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay) {
        BlockState state = semaphore.getBlockState();
        Direction facing = state.getValue(HomeSemaphoreBlock.FACING);
        // Degrees about the vertical axis; NORTH and any other value get 0, so the unrotated
        // models match a north-facing block.
        float yRotation = switch (facing) {
            case EAST -> 270.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            default -> 0.0F;
        };
        float angle = semaphore.getArmAngle(partialTick);

        // Rotating about the block centre, by moving there and back, keeps the turned model inside
        // its own block space.
        pose.pushPose();
        pose.translate(0.5D, 0.0D, 0.5D);
        pose.mulPose(Axis.YP.rotationDegrees(yRotation));
        pose.translate(-0.5D, 0.0D, -0.5D);

        boolean mirrored = state.getValue(HomeSemaphoreBlock.MIRRORED);
        // A next-signal link makes this a distant semaphore, which changes only the arm and lens
        // models.
        boolean distant = semaphore.hasNextSignal();
        // With no post material chosen, a placeholder post model is drawn instead.
        if (semaphore.getPostMaterial().isAir()) {
            renderModel(POST_PLACEHOLDER, state, pose, buffers, light);
        } else {
            SemaphorePostRenderer.render(blockRenderer, semaphore.getPostMaterial(), pose, buffers, light, overlay);
        }
        // FULL_BRIGHT packs full block and sky light, so the lamp draws fully bright whatever the
        // ambient light.
        renderModel(mirrored ? FIXED_LAMP_MIRRORED : FIXED_LAMP, state, pose, buffers, LightTexture.FULL_BRIGHT);

        // A nested pose limits the arm rotation to the arm and its lenses.
        pose.pushPose();
        pose.translate(PIVOT_X, PIVOT_Y, PIVOT_Z);
        // Mirrored models swing the other way, so the angle is negated and -45 becomes +45.
        pose.mulPose(Axis.ZP.rotationDegrees(mirrored ? -angle : angle));
        pose.translate(-PIVOT_X, -PIVOT_Y, -PIVOT_Z);
        renderTranslucentModel(distant
                ? (mirrored ? DISTANT_ARM_MIRRORED : DISTANT_ARM)
                : (mirrored ? ARM_MIRRORED : ARM), state, pose, buffers, light);

        // Lenses follow the drawn angle, not the aspect: within 4 degrees of 0 the red or yellow
        // lens lights, past -41 the green one lights, and in between none is lit. For example, at
        // 3 degrees per tick a clearing arm reads -3 after one tick and still lights red, then -6
        // and stays dark until -42 on its fourteenth tick.
        if (angle > -4.0F) {
            renderTranslucentModel(distant
                    ? (mirrored ? DISTANT_YELLOW_LIT_MIRRORED : DISTANT_YELLOW_LIT)
                    : (mirrored ? RED_LIT_MIRRORED : RED_LIT),
                    state,
                    pose,
                    buffers,
                    LightTexture.FULL_BRIGHT);
        } else if (angle < -41.0F) {
            renderTranslucentModel(distant
                    ? (mirrored ? DISTANT_GREEN_LIT_MIRRORED : DISTANT_GREEN_LIT)
                    : (mirrored ? GREEN_LIT_MIRRORED : GREEN_LIT),
                    state,
                    pose,
                    buffers,
                    LightTexture.FULL_BRIGHT);
        }
        // Restores the pose so the spindle below is drawn without the arm rotation.
        pose.popPose();

        renderModel(mirrored ? FIXED_SPINDLE_MIRRORED : FIXED_SPINDLE, state, pose, buffers, light);

        pose.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(HomeSemaphoreBlockEntity blockEntity) {
        // Keeps the renderer drawing when the block's own bounds are off screen.
        return true;
    }

    /**
     * Solid layer for opaque parts; light is the packed light value, which the caller replaces
     * with FULL_BRIGHT for the lamp.
     */
    private static void renderModel(
            PartialModel model,
            BlockState state,
            PoseStack pose,
            MultiBufferSource buffers,
            int light) {
        SuperByteBuffer buffer = CachedBuffers.partial(model, state).light(light);
        buffer.renderInto(pose, buffers.getBuffer(RenderType.solid()));
    }

    /**
     * Same as renderModel but in the translucent layer, used for the arm and lens models.
     */
    private static void renderTranslucentModel(
            PartialModel model,
            BlockState state,
            PoseStack pose,
            MultiBufferSource buffers,
            int light) {
        SuperByteBuffer buffer = CachedBuffers.partial(model, state).light(light);
        buffer.renderInto(pose, buffers.getBuffer(RenderType.translucent()));
    }
}
