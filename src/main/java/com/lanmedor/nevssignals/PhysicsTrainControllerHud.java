/*
 * Holds one static active cab and shows its prompt above the hotbar. clientTick calls update each
 * tick, which records the cab the local player uses and picks a prompt. That prompt is an approach
 * pip bar while progress is non-negative, otherwise a stop prompt for an upcoming station,
 * otherwise none. update then eases the frame width toward the prompt width. render runs each
 * frame: it drops a cab that is removed, in another level or no longer used, then draws the speed
 * and the prompt frame, adding the text only when it fits.
 */
package com.lanmedor.nevssignals;

import com.lanmedor.nevssignals.speed.TrainSpeedHud;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** Replicates the Create train-use prompt above the action bar. */
public final class PhysicsTrainControllerHud
{
    /**
     * Set by update; cleared by update or render when the cab stops being valid.
     */
    private static PhysicsTrainControllerBlockEntity activeCab;
    /**
     * Frame width in pixels, chased toward the text width plus 17, or toward 0 when there is no
     * prompt.
     */
    private static final LerpedFloat displayedPromptSize = LerpedFloat.linear();
    private static Component currentPrompt;

    private PhysicsTrainControllerHud() {}

    public static PhysicsTrainControllerBlockEntity activeCab()
    {
        return activeCab;
    }

    public static void update(PhysicsTrainControllerBlockEntity cab)
    {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player != null && cab.isUsedBy(player))
        {
            activeCab = cab;
            float progress = cab.getStationApproachProgress();
            if (progress >= 0.0F)
                currentPrompt = createApproachPrompt(progress, cab.isStationApproachArrived());
            else if (cab.hasUpcomingStationPrompt())
                currentPrompt = Component.literal("Press G to stop at " + cab.getUpcomingStationPrompt());
            else
                currentPrompt = null;
        }
        else if (activeCab == cab)
        {
            // Only the cab that set activeCab clears it, so other cabs ticking nearby leave the
            // prompt alone.
            activeCab = null;
            currentPrompt = null;
        }

        int targetSize = currentPrompt != null ? mc.font.width(currentPrompt) + 17 : 0;
        displayedPromptSize.chase(targetSize, 0.5, LerpedFloat.Chaser.EXP);
        displayedPromptSize.tickChaser();
    }

    public static void render(RenderGuiEvent.Post event)
    {
        Minecraft mc = Minecraft.getInstance();
        PhysicsTrainControllerBlockEntity cab = activeCab;
        if (cab == null)
            return;
        // Drops a stale cab here as well, since update stops running once a cab is removed.
        if (mc.player == null || cab.isRemoved() || cab.getLevel() != mc.level || !cab.isUsedBy(mc.player))
        {
            activeCab = null;
            currentPrompt = null;
            return;
        }
        // Speed is stored per second, so dividing by 20 gives blocks per tick for TrainSpeedHud.
        TrainSpeedHud.renderSpeed(event.getGuiGraphics(), cab.getSpeedBlocksPerSecond() / 20.0D);
        renderCreatePrompt(event.getGuiGraphics(), event.getPartialTick());
    }

    private static Component createApproachPrompt(float progress, boolean arrived)
    {
        progress = Math.clamp(progress, 0.0F, 1.0F);
        int segments = 30;
        // progress=0 shows only remaining pips; progress=1 or arrival fills the bar with completed pips.
        int remaining = Math.round((1.0F - progress) * segments);
        remaining = Math.clamp(remaining, 0, segments);
        // Arrival forces all 30 pips to completed. For example, progress 0.4 gives remaining =
        // round(18) = 18 and completed 12.
        if (arrived)
            remaining = 0;
        int completed = segments - remaining;

        String completedBars = "|".repeat(completed);
        String remainingBars = "|".repeat(remaining);

        int fromColour = 0xFFC244; // yellow
        int toColour = 0x529915; // green
        // mix is the remaining fraction, so completed pips go from yellow at the start to green
        // when full. With 18 remaining, mix is 0.6.
        float mix = remaining / (float) segments;
        int mixedColour = mixColours(toColour, fromColour, mix);
        // Remaining pips use the prompt text grey; the arrived case never draws any.
        int remainingColour = arrived ? toColour : 0x544D45;

        MutableComponent component = Component.literal(completedBars)
                .withStyle(style -> style.withColor(mixedColour));
        component.append(Component.literal(remainingBars)
                .withStyle(style -> style.withColor(remainingColour)));
        return component;
    }

    private static void renderCreatePrompt(GuiGraphics graphics, DeltaTracker deltaTracker)
    {
        Minecraft mc = Minecraft.getInstance();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        int promptSize = (int) displayedPromptSize.getValue(partialTick);
        // A frame of 1 pixel or less is skipped, so a fully shrunk prompt draws nothing.
        if (promptSize <= 1)
            return;

        PoseStack poseStack = graphics.pose();
        poseStack.pushPose();
        // Origin is the left edge of the 182-pixel hotbar, 91 left of centre, and 29 pixels above
        // the bottom.
        poseStack.translate(graphics.guiWidth() / 2 - 91, graphics.guiHeight() - 29, 0.0F);

        poseStack.pushPose();
        // Centres the frame on the hotbar, 27 pixels above it. The end caps sit at -3 and at
        // promptSize.
        poseStack.translate(promptSize / -2.0F + 91.0F, -27.0F, 0.0F);
        AllGuiTextures.TRAIN_PROMPT_L.render(graphics, -3, 0);
        AllGuiTextures.TRAIN_PROMPT_R.render(graphics, promptSize, 0);
        // Copies promptSize pixels centred on offset 128 in the texture row, so the strip stays
        // centred as the frame grows.
        graphics.blit(
                AllGuiTextures.TRAIN_PROMPT.location,
                0,
                0,
                0,
                AllGuiTextures.TRAIN_PROMPT.getStartX() + (128.0F - promptSize / 2.0F),
                AllGuiTextures.TRAIN_PROMPT.getStartY(),
                promptSize,
                AllGuiTextures.TRAIN_PROMPT.getHeight(),
                256,
                256
        );
        poseStack.popPose();

        Font font = mc.font;
        Component prompt = currentPrompt;
        // Text is drawn only when the easing frame is more than 10 pixels wider than it, so it
        // never spills while the frame grows.
        if (prompt != null && font.width(prompt) < promptSize - 10)
        {
            int textWidth = font.width(prompt);
            int textX = 91 - textWidth / 2;
            int textY = -27;
            poseStack.pushPose();
            // A z of 100 lifts the text above the frame textures.
            poseStack.translate(textX, textY, 100.0F);
            graphics.drawString(font, prompt, 0, 4, 0x544D45, false);
            poseStack.popPose();
        }

        poseStack.popPose();
    }

    /**
     * Blends each channel separately: amount 0 gives `to` and 1 gives `from`, with results
     * truncated toward zero.
     */
    private static int mixColours(int to, int from, float amount)
    {
        amount = Mth.clamp(amount, 0.0F, 1.0F);
        int toR = (to >> 16) & 0xFF;
        int toG = (to >> 8) & 0xFF;
        int toB = to & 0xFF;
        int fromR = (from >> 16) & 0xFF;
        int fromG = (from >> 8) & 0xFF;
        int fromB = from & 0xFF;

        int r = (int) (toR + (fromR - toR) * amount);
        int g = (int) (toG + (fromG - toG) * amount);
        int b = (int) (toB + (fromB - toB) * amount);
        return (r << 16) | (g << 8) | b;
    }
}
