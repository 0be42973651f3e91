/*
 * Client-only wiring for the mod: it prepares renderer models, registers block entity renderers
 * and a menu screen, and hooks game events for a barrier placement preview, goggle diagnostics,
 * three editor screens and HUD overlays. The constructor runs once at mod load, doing the static
 * model setup first and then adding listeners. Registration handlers go on the mod bus and
 * per-frame or per-interaction handlers go on the game bus. The handlers share no state: each
 * reads the event or Minecraft.getInstance() and returns early when a precondition fails.
 */
package com.lanmedor.nevssignals;

import com.lanmedor.nevssignals.speed.TrackPlacementHud;
import com.lanmedor.nevssignals.speed.TrainSpeedHud;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The CLIENT dist means this class is only constructed on a physical client, so the client-only
 * classes it references are never loaded on a dedicated server.
 */
@Mod(value = NevsSignals.MODID, dist = Dist.CLIENT)
public final class NevsSignalsClient {
    /**
     * The model init calls run during construction, before the registration events that the mod
     * bus fires later in loading.
     */
    public NevsSignalsClient(IEventBus modEventBus) {
        SignalFeatherRenderer.initModels();
        HomeSemaphoreRenderer.initModels();
        DistantSemaphoreRenderer.initModels();
        PhysicsTrainControllerRenderer.initModels();

        // The mod bus carries loading-time registration events, while NeoForge.EVENT_BUS carries
        // in-game events; adding a listener to the wrong bus means it never fires.
        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::registerMenuScreens);
        modEventBus.addListener(PhysicsStationKeys::register);
        NeoForge.EVENT_BUS.addListener(PhysicsStationKeys::tick);
        NeoForge.EVENT_BUS.addListener(this::renderBarrierPlacementPreview);
        NeoForge.EVENT_BUS.addListener(this::showGoggleDiagnostics);
        NeoForge.EVENT_BUS.addListener(this::openSignalIdEditor);
        NeoForge.EVENT_BUS.addListener(this::openSpeedBoardEditor);
        NeoForge.EVENT_BUS.addListener(this::openCarStopMarkerEditor);
        NeoForge.EVENT_BUS.addListener(ItemHelp::addTooltip);
        NeoForge.EVENT_BUS.addListener(PhysicsTrainControllerHud::render);
        // Both lambdas adapt the post-GUI event to HUD methods that take only GuiGraphics, so the
        // two overlays draw after the vanilla HUD.
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> TrainSpeedHud.render(event.getGuiGraphics()));
        NeoForge.EVENT_BUS.addListener((RenderGuiEvent.Post event) -> TrackPlacementHud.render(event.getGuiGraphics()));
    }

    /**
     * Maps the controller menu type to its screen, so opening that menu on the client constructs a
     * PhysicsTrainControllerScreen.
     */
    private void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(
                NevsSignals.PHYSICS_TRAIN_CONTROLLER_MENU.get(),
                (menu, inventory, title) -> new PhysicsTrainControllerScreen(menu, inventory, title)
        );
    }

    /**
     * Draws a green outline of the arm segment a held crossing barrier would add when the player
     * targets the side of an existing barrier along its arm; the event is not canceled, so the
     * normal block outline still draws.
     */
    private void renderBarrierPlacementPreview(RenderHighlightEvent.Block event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }

        ItemStack held = mc.player.getMainHandItem();
        if (!held.is(NevsSignals.CROSSING_BARRIER.get().asItem())) {
            return;
        }

        if (!(event.getTarget() instanceof BlockHitResult hit)) {
            return;
        }

        BlockPos existingPos = hit.getBlockPos();
        BlockState existing = mc.level.getBlockState(existingPos);
        if (!existing.is(NevsSignals.CROSSING_BARRIER.get())) {
            return;
        }

        Direction facing = existing.getValue(CrossingBarrierBlock.FACING);
        // The arm runs across the facing: a NORTH-facing barrier turns clockwise to EAST, giving
        // axis X, so only its east or west face shows a preview.
        Direction.Axis armAxis = facing.getClockWise().getAxis();
        if (hit.getDirection().getAxis() != armAxis) {
            return;
        }

        // The preview block is the neighbour beyond the clicked face, and nothing is drawn if that
        // space holds a block that cannot be replaced.
        BlockPos previewPos = existingPos.relative(hit.getDirection());
        if (!mc.level.getBlockState(previewPos).canBeReplaced()) {
            return;
        }

        // Each box is a slab 1/8 block thick and 2/16 tall (y 0.4375 to 0.5625) against one edge;
        // NORTH puts it at z 0.875 to 1.0, and default covers WEST as well as any other value.
        AABB box = switch (facing) {
            case NORTH -> new AABB(0.000D, 0.4375D, 0.875D, 1.000D, 0.5625D, 1.000D);
            case EAST -> new AABB(0.000D, 0.4375D, 0.000D, 0.125D, 0.5625D, 1.000D);
            case SOUTH -> new AABB(0.000D, 0.4375D, 0.000D, 1.000D, 0.5625D, 0.125D);
            default -> new AABB(0.875D, 0.4375D, 0.000D, 1.000D, 0.5625D, 1.000D);
        };

        // The box is first moved to world coordinates, then shifted by minus the camera position,
        // because the pose stack here is relative to the camera.
        box = box.move(previewPos);
        Vec3 cam = event.getCamera().getPosition();
        AABB cameraRelative = box.move(-cam.x, -cam.y, -cam.z);

        // The colour values are RGBA: light green at 0.9 alpha.
        VertexConsumer lines = event.getMultiBufferSource().getBuffer(RenderType.lines());
        LevelRenderer.renderLineBox(
                event.getPoseStack(),
                lines,
                cameraRelative,
                0.35F, 1.0F, 0.35F, 0.9F
        );
    }

    /**
     * The three colour-light signal types share SignalFeatherRenderer; the lambdas let the diamond
     * infer its type argument for each block entity type.
     */
    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(NevsSignals.SIGNAL_ID_PLATE_BLOCK_ENTITY.get(), SignalIdPlateRenderer::new);
        event.registerBlockEntityRenderer(NevsSignals.SPEED_BOARD_BLOCK_ENTITY.get(), SpeedBoardRenderer::new);
        event.registerBlockEntityRenderer(NevsSignals.CAR_STOP_MARKER_BLOCK_ENTITY.get(), CarStopMarkerRenderer::new);
        event.registerBlockEntityRenderer(
                NevsSignals.TWO_ASPECT_SIGNAL_WALL_BLOCK_ENTITY.get(),
                ctx -> new SignalFeatherRenderer<>(ctx)
        );
        event.registerBlockEntityRenderer(
                NevsSignals.THREE_ASPECT_SIGNAL_WALL_BLOCK_ENTITY.get(),
                ctx -> new SignalFeatherRenderer<>(ctx)
        );
        event.registerBlockEntityRenderer(
                NevsSignals.FOUR_ASPECT_SIGNAL_BLOCK_ENTITY.get(),
                ctx -> new SignalFeatherRenderer<>(ctx)
        );
        event.registerBlockEntityRenderer(
                NevsSignals.HOME_SEMAPHORE_BLOCK_ENTITY.get(),
                HomeSemaphoreRenderer::new
        );
        event.registerBlockEntityRenderer(
                NevsSignals.DISTANT_SEMAPHORE_BLOCK_ENTITY.get(),
                DistantSemaphoreRenderer::new
        );
        event.registerBlockEntityRenderer(
                NevsSignals.PHYSICS_TRAIN_CONTROLLER_BLOCK_ENTITY.get(),
                PhysicsTrainControllerRenderer::new
        );
    }

    /**
     * Right-clicking a signal ID plate while holding the signal ID label opens an editor that is
     * seeded with the plate's current text.
     */
    private void openSignalIdEditor(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getLevel().isClientSide()) {
            return;
        }

        ItemStack held = event.getItemStack();
        if (!held.is(NevsSignals.SIGNAL_ID_LABEL.get())) {
            return;
        }

        BlockEntity be = event.getLevel().getBlockEntity(event.getPos());
        if (!(be instanceof SignalIdPlateBlockEntity plate)) {
            return;
        }

        Minecraft.getInstance().setScreen(new SignalIdEditScreen(event.getPos(), plate.getText()));
        // Canceling stops the click from being processed further, so the item or block does not
        // also act on it.
        event.setCanceled(true);
    }

    /**
     * Requires an empty hand, so this never fires alongside the label editor, which needs the
     * label item held.
     */
    private void openSpeedBoardEditor(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getLevel().isClientSide() || !event.getItemStack().isEmpty()) {
            return;
        }

        BlockEntity be = event.getLevel().getBlockEntity(event.getPos());
        if (!(be instanceof SpeedBoardBlockEntity board)) {
            return;
        }

        // The third argument is true only when the board both shows a warning and has a linked
        // limit.
        Minecraft.getInstance().setScreen(new SpeedBoardEditScreen(
                event.getPos(),
                board.getDisplayedSpeed(),
                board.isWarning() && board.hasLinkedLimit()
        ));
        event.setCanceled(true);
    }

    /**
     * Uses the same empty-hand, client-side rule as the speed board editor, and opens only for a
     * car stop marker, passing its current value.
     */
    private void openCarStopMarkerEditor(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getLevel().isClientSide() || !event.getItemStack().isEmpty()) {
            return;
        }

        BlockEntity be = event.getLevel().getBlockEntity(event.getPos());
        if (!(be instanceof CarStopMarkerBlockEntity marker)) {
            return;
        }

        Minecraft.getInstance().setScreen(new CarStopMarkerEditScreen(event.getPos(), marker.getValue()));
        event.setCanceled(true);
    }

    /**
     * Runs every frame a block is highlighted; while the player wears Create goggles it shows a
     * status line for crossing cabinets, wig-wags and linkable signals.
     */
    private void showGoggleDiagnostics(RenderHighlightEvent.Block event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }
        if (!(event.getTarget() instanceof BlockHitResult hit)) {
            return;
        }

        // Armor index 3 is the head slot, and the item is matched by its registry id string, so no
        // Create class is referenced here.
        ItemStack helmet = mc.player.getInventory().armor.get(3);
        if (!BuiltInRegistries.ITEM.getKey(helmet.getItem()).toString().equals("create:goggles")) {
            return;
        }

        BlockEntity be = mc.level.getBlockEntity(hit.getBlockPos());
        Component status = null;

        // The first matching branch wins; a block entity of none of these types leaves status
        // null, and nothing is shown.
        if (be instanceof CrossingCabinetBlockEntity cabinet) {
            status = Component.literal("Crossing: " + cabinet.getCrossingStatus()
                    + " | Signal: " + (cabinet.hasClearanceSignal() ? "LINKED" : "UNLINKED")
                    + " | Barrier: " + (cabinet.isArmVertical() ? "UP" : "DOWN")
                    + " | Power: " + (cabinet.hasKineticPower() ? "OK" : "NONE"));
        } else if (be instanceof CrossingWigWagBlockEntity wigwag) {
            status = Component.literal("Wig-Wag: " + (wigwag.hasCrossingController() ? "LINKED" : "UNLINKED"));
        } else if (be instanceof LinkableSignal signal) {
            // Feather details are added only when the block entity is featherable and its state
            // has both feather properties; NONE yields " | Feather: NONE", any other direction
            // yields e.g. " | Feather: <dir>/LINKED/ON".
            String featherInfo = "";
            BlockState signalState = be.getBlockState();
            if (be instanceof FeatherableSignal featherable
                    && signalState.hasProperty(SignalFeatherLogic.FEATHER)
                    && signalState.hasProperty(SignalFeatherLogic.FEATHER_LIT)) {
                SignalFeatherDirection feather = signalState.getValue(SignalFeatherLogic.FEATHER);
                featherInfo = " | Feather: " + feather + (feather == SignalFeatherDirection.NONE
                        ? ""
                        : "/" + (featherable.hasFeatherSwitch() ? "LINKED" : "UNLINKED")
                        + "/" + (signalState.getValue(SignalFeatherLogic.FEATHER_LIT) ? "ON" : "OFF"));
            }
            status = Component.literal("Nev's Signal | Create: " + (signal.hasLinkedSignal() ? "LINKED" : "UNLINKED")
                    + " | Next: " + (signal.hasNextSignal() ? "LINKED" : "NONE")
                    + " | Stop: " + (signal.isDisplayingStopAspect() ? "YES" : "NO")
                    + featherInfo);
        }

        if (status != null) {
            // copy() turns the Component into a MutableComponent so withStyle can apply gold, and
            // true sends the text to the action bar rather than chat.
            mc.player.displayClientMessage(status.copy().withStyle(ChatFormatting.GOLD), true);
        }
    }
}
