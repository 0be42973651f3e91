/*
 * Client renderer that draws a signal's feather indicator from its block state. It picks one of
 * four partial models by FEATHER and FEATHER_LIT, raises it for three- and four-aspect signal
 * entities, shifts it along its depth for post mounts, and turns it to the FACING direction before
 * drawing it in the solid layer. Nothing is drawn when the direction is NONE or either feather
 * property is missing.
 */
package com.lanmedor.nevssignals;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SignalFeatherRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    private static final PartialModel LEFT_OFF =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/signal_feather_l"));
    private static final PartialModel RIGHT_OFF =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/signal_feather_r"));
    private static final PartialModel LEFT_ON =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/signal_feather_l_on"));
    private static final PartialModel RIGHT_ON =
            PartialModel.of(ResourceLocation.parse("nevs_signals:block/signal_feather_r_on"));

    public static void initModels() {
    }

    public SignalFeatherRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(T blockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        BlockState state = blockEntity.getBlockState();
        if (!state.hasProperty(SignalFeatherLogic.FEATHER) || !state.hasProperty(SignalFeatherLogic.FEATHER_LIT)) {
            return;
        }

        SignalFeatherDirection direction = state.getValue(SignalFeatherLogic.FEATHER);
        if (direction == SignalFeatherDirection.NONE) {
            return;
        }
        boolean lit = state.getValue(SignalFeatherLogic.FEATHER_LIT);

        PartialModel model = switch (direction) {
            case LEFT -> lit ? LEFT_ON : LEFT_OFF;
            case RIGHT -> lit ? RIGHT_ON : RIGHT_OFF;
            case NONE -> null;
        };
        if (model == null) {
            return;
        }

        // FACING is read through TwoAspectSignalWallBlock's property, so each block using this
        // renderer must carry it; getValue throws for a missing property.
        Direction facing = state.getValue(TwoAspectSignalWallBlock.FACING);
        // Height in blocks: 0 for other entities, 0.4375 for three-aspect and 0.875 for
        // four-aspect wall entities.
        double yOffset = 0.0;
        if (blockEntity instanceof ThreeAspectSignalWallBlockEntity) {
            yOffset = 0.4375;
        } else if (blockEntity instanceof FourAspectSignalWallBlockEntity) {
            yOffset = 0.875;
        }

        boolean postMount = state.is(NevsSignals.TWO_ASPECT_SIGNAL_POST_MOUNT.get())
                || state.is(NevsSignals.THREE_ASPECT_SIGNAL_POST_MOUNT.get())
                || state.is(NevsSignals.FOUR_ASPECT_SIGNAL_POST_MOUNT.get());
        // Post-mounted variants move the model 0.125 of a block along its local z axis.
        double zOffset = postMount ? 0.125 : 0.0;

        // Turn about the vertical axis; NORTH is the model's unrotated direction, and UP or DOWN
        // fall back to 0.
        float yRotation = switch (facing) {
            case NORTH -> 0.0f;
            case EAST -> 270.0f;
            case SOUTH -> 180.0f;
            case WEST -> 90.0f;
            default -> 0.0f;
        };

        poseStack.pushPose();
        // Moving to the block centre, rotating, then moving back makes the turn pivot on the
        // block's vertical centre line, and the offsets applied after it are in the rotated frame.
        // Example: facing SOUTH turns 180 degrees, so the 0.125 post offset points the opposite
        // world z way to NORTH.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(yRotation));
        poseStack.translate(-0.5, yOffset, -0.5 + zOffset);

        CachedBuffers.partial(model, state).light(light).renderInto(poseStack, buffer.getBuffer(RenderType.solid()));
        // Popping restores the pose so this transform does not affect later rendering.
        poseStack.popPose();
    }
}
